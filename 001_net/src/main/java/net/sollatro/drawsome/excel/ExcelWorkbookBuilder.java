package net.sollatro.drawsome.excel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collects sheets, metadata and post-processors. Subclasses write the output and release resources
 * in close, so the builder suits try-with-resources.
 */
public abstract class ExcelWorkbookBuilder implements ExcelFontBuilderFactory, ExcelStyleBuilderFactory, ExcelSheetBuilderFactory, AutoCloseable {
	@Nonnull
	protected final Map<String, Function<ExcelSheetBuilderFactory, ExcelSheetBuilder>> sheetBuilders;
	
	@Nonnull
	protected final List<Consumer<Object>> postProcessors;

	@Nullable
	protected String protectionPassword;
	
	@Nullable
	protected String revision;
	
	@Nullable
	protected String creator;
	
	@Nullable
	protected String lastModifiedByUser;
	
	@Nullable
	protected String description;
	
	protected ExcelWorkbookBuilder() {
		// LinkedHashMap keeps insertion order, which gives the sheet order addSheet promises.
		// Re-adding an existing name replaces its builder but keeps its original position.
		this.sheetBuilders = new LinkedHashMap<>();
		this.postProcessors = new ArrayList<>();
	}
	
	@Nonnull
	public abstract ExcelVersion getExcelVersion();
	
	/**
	 * Adds a post-processing step to the generated workbook.
	 * 
	 * @param processor			A callback which receives the underlying workbook object.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelWorkbookBuilder addPostProcessor(@Nonnull Consumer<Object> processor) {
		Objects.requireNonNull(processor);
		
		postProcessors.add(processor);
		
		return this;
	}
	
	/**
	 * Stores additional revision information in the generated workbook.
	 * 
	 * @param revision			Arbitrary revision information about the current workbook, or {@code null} to remove
	 * 							the existing value.
	 * 
	 * @return					A reference to this object.
	 * 
	 * @see #setCreator(String)
	 */
	@Nonnull
	public ExcelWorkbookBuilder setRevision(@Nullable String revision) {
		this.revision = revision;
		
		return this;
	}
	
	/**
	 * Stores additional creator information in the generated workbook.
	 * 
	 * @param creator			The creator of the current workbook, or {@code null} to remove the existing value.
	 * 
	 * @return					A reference to this object.
	 * 
	 * @see #setRevision(String)
	 */
	@Nonnull
	public ExcelWorkbookBuilder setCreator(@Nullable String creator) {
		this.creator = creator;
		
		return this;
	}
	
	/**
	 * Stores the user who last modified the generated workbook.
	 * 
	 * @param user				An arbitrary string to identify which user last edited the current document, or
	 * 							{@code null} to remove the existing value.
	 * 
	 * @return					A reference to this object.
	 * 
	 * @see #setRevision(String)
	 * @see #setCreator(String)
	 */
	@Nonnull
	public ExcelWorkbookBuilder setLastModifiedByUser(@Nullable String user) {
		this.lastModifiedByUser = user;
		
		return this;
	}
	
	/**
	 * Stores additional descriptive information in the generated workbook.
	 * 
	 * @param description		An arbitrary comment or tag about the current workbook, or {@code null} to remove
	 * 							the existing value.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelWorkbookBuilder setDescription(@Nullable String description) {
		this.description = description;
		
		return this;
	}
	
	/**
	 * Adds a sheet to the current workbook.
	 * 
	 * <p>The order that sheets appear in the workbook is determined by the order of calls to this method.</p>
	 * 
	 * @param sheetName		The name of the sheet when output to a document.
	 * @param sheetBuilder	A builder used to lay out the sheet and add any informational components.
	 * 
	 * @return				A reference to this object.
	 */
	@Nonnull
	public ExcelWorkbookBuilder addSheet(@Nonnull String sheetName, @Nonnull ExcelSheetBuilder sheetBuilder) {
		Objects.requireNonNull(sheetBuilder);
		
		// The null check runs before wrapping, because the lambda would otherwise capture null and
		// fail only when the sheet is built.
		return addSheet(sheetName, s -> sheetBuilder);
	}
	
	public ExcelWorkbookBuilder addSheet(String sheetName, Function<ExcelSheetBuilderFactory, ExcelSheetBuilder> sheetBuilder) {
		// Validation runs before anything is stored, so a rejected name leaves the sheet map
		// unchanged.
		validateSheetName(sheetName);
		
		Objects.requireNonNull(sheetBuilder);
		
		this.sheetBuilders.put(sheetName, sheetBuilder);
		
		return this;
	}
	
	/**
	 * Ensures the specified sheet name can be used within a workbook. By default, this method does nothing; however,
	 * a derived class may decide to throw an exception if certain conditions fail.
	 * 
	 * @param sheetName				The proposed name of the sheet, such as "Scores", "Invoices", etc.
	 */
	protected void validateSheetName(@Nonnull String sheetName) {
		// Do nothing in the base class.
	}
	
	/**
	 * Protects the resulting workbook such that it cannot be modified unless the specified password is provided.
	 * 
	 * @param password			The password used to protect the current workbook, or {@code null} to clear it.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelWorkbookBuilder preventModification(@Nullable String password) {
		// Null clears any previously set password.
		this.protectionPassword = password;
		
		return this;
	}
	
	public abstract void writeTo(@Nonnull OutputStream stream) throws ExcelException;
	
	@Override
	public abstract void close() throws ExcelException;
}

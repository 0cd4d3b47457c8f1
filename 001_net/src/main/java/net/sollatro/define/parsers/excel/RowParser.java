/*
 * Generic sheet parser driven by ColumnDefs. The constructor registers each column name with
 * BaseExcelSheetParser. parse then turns one NamedRow into a new T through parseAndSet and passes
 * it, with the shared state S, to the consumer. Subclasses supply only the columns, a constructor
 * reference and an add method, and may override verifyHeader or the base hooks.
 */
package net.sollatro.define.parsers.excel;

import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.Locatable;
import net.sollatro.parsing.excel.BaseExcelSheetParser;
import net.sollatro.parsing.excel.NamedRow;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class RowParser<T extends Locatable, S> extends BaseExcelSheetParser<S> {

	private final Collection<ColumnDef<T>> columnDefs;
	private final Supplier<T> objectSupplier;
	private final BiConsumer<S, T> consumer;

	public RowParser(final Collection<ColumnDef<T>> columnDefs, final Supplier<T> supplier, final BiConsumer<S, T> consumer) {
		for(ColumnDef<T> columnDef : columnDefs) {
			addColumn(columnDef.getColumnName());
		}

		this.columnDefs = columnDefs;
		this.objectSupplier = supplier;
		this.consumer = consumer;
	}

	public T parseAndSet(final NamedRow namedRow) {
		final T object = objectSupplier.get();
		object.setLocation(namedRow.getIdentifier());
		
		// Definitions run in collection order, so when two of them target the same setter, the
		// later non-blank one wins.
		for(ColumnDef<T> columnDef : columnDefs)
			columnDef.setValue(namedRow, object);
			
		return object;
	}
	
	/**
	 * The default accepts any header, including null; subclasses narrow it.
	 */
	public boolean verifyHeader(final Row header) {
		return true;
	}

	@Override
	public void parse(final NamedRow namedRow, final S state) {
		consumer.accept(state, parseAndSet(namedRow));
	}

	// Text of a header cell, or null when the cell does not hold text
	protected static String headerText(final Cell cell) {
		try {
			return cell.getStringCellValue();
		} catch (final IllegalStateException e) {
			return null;
		}
	}
}

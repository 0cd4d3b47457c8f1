package net.belvelor.api.iq.report;

import net.belvelor.api.validator.ValidatorMetrics;

/**
 * Base for report writers. Each value comes from the builder, and a field never set on the builder
 * stays null.
 */
public abstract class AbstractWriter implements Writer {
	private final ExcelStyles excelStyles;
	private final ValidatorMetrics metrics;
	private final String agency;
	
	protected AbstractWriter(Builder builder) {
		excelStyles = builder.excelStyles;
		metrics = builder.metrics;
		agency = builder.agency;
	}
	
	public ExcelStyles getExcelStyles() {
		return excelStyles;
	}
	
	public ValidatorMetrics getMetrics() {
		return metrics;
	}

	public String getAgency() {
		return agency;
	}
	
	/**
	 * @param <T>
	 *            The implementing builder. Must extend Builder.
	 * @param <O>
	 *            The object type to construct. Must extend AbstractWriter.
	 */
	public abstract static class Builder<T extends Builder, O extends AbstractWriter> {
		/** The {@link ExcelStyles} to use for the resulting spreadsheet. */
		protected ExcelStyles excelStyles;
		
		/** The {@link ValidatorMetrics} to use for the resulting spreadsheet. */
		protected ValidatorMetrics metrics;
		
		/** The agency to use when writing. */
		protected String agency;

		/** @return The implementing {@link Builder}. */
		protected abstract T getThis();

		/**
		 * Constructs an {@link AbstractWriter}.
		 * 
		 * @return The constructed {@link AbstractWriter}.
		 */
		public abstract O build();

		/**
		 * Each setter returns getThis(), so chained calls keep the concrete builder type.
		 */
		public T withExcelStyles(ExcelStyles excelStyles) {
			this.excelStyles = excelStyles;
			return getThis();
		}

		public T withMetrics(ValidatorMetrics metrics) {
			this.metrics = metrics;
			return getThis();
		}

		public T withAgency(String agency) {
			this.agency = agency;
			return getThis();
		}
	}
}

package net.sollatro.oce.model;

/**
 * T is the concrete model type. Its Builder's getThis returns the concrete builder, so setters can
 * chain.
 */
public abstract class BaseModel<T extends BaseModel> implements CliModel {

	/**
	 * Base Builder implementation.
	 *
	 * @param <B> The Builder.
	 * @param <T> The implementation.
	 */
	@SuppressWarnings({"NullableProblems", "unused"})
	public abstract static class Builder<B extends Builder, T extends BaseModel> {

		/**
		 * Returns the builder.
		 *
		 * @return The implementation of the builder class.
		 */
		@SuppressWarnings("unchecked")
		protected abstract B getThis();

		/**
		 * Builds the T.
		 *
		 * @return An implementation of BaseModel.
		 */
		public abstract T build();
	}
}

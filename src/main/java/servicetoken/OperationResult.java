/*
 * Holds an immutable outcome built through Builder.
 */
package servicetoken;

public class OperationResult {
	public final int code;
	public final String message;
	public final boolean success;

	private OperationResult(Builder builder) {
		code = builder.code;
		message = builder.message;
		// Derived, not set: success is true only for code 0, so new Builder().build() gives code 0
		// and success true.
		success = (code == 0);
	}

	public static class Builder {
		private int code;
		private String message;

		public Builder setCode(int code) {
			this.code = code;
			return this;
		}

		public OperationResult build() {
			return new OperationResult(this);
		}
	}
}

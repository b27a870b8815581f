package jp.valdefen.billing;

/**
 * The outcome of a billing call: 0 is success, -1005 a cancel by the user, 8 an item that is not
 * owned; other codes are as the billing service answers.
 */
public final class BillingResult {
	public final int response;

	public final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response: " + response + ")";
	}
}

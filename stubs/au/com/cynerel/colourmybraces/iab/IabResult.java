/*
 * Stand-in for Google Play in-app billing: the outcome of a billing call, as the service's
 * response code.
 */
package au.com.cynerel.colourmybraces.iab;

public class IabResult {

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}

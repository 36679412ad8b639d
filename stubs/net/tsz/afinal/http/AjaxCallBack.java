/*
 * Stand-in for the modified afinal library's AjaxCallBack, which no registry serves: the callback
 * that FinalHttp calls on the main thread. The forms with the url hand on to the forms without it,
 * so a caller may override either.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onSuccess(T t, String url) {
		onSuccess(t);
	}

	public void onFailure(Throwable t, String strMsg) {
	}

	public void onFailure(Throwable t, String strMsg, String url) {
		onFailure(t, strMsg);
	}
}

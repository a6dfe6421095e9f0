/*
 * An AsyncTask that stores the Context it is given; its background step does no work and returns
 * null.
 */
package lib;

import android.content.Context;
import android.os.AsyncTask;

public class CarregarImagemProdutoAsync extends AsyncTask<String, Void, Void> {
	private final Context mContext;

	public CarregarImagemProdutoAsync(final Context pContext) {
		mContext = pContext;
	}

	@Override
	protected Void doInBackground(final String... params) {
		return null;
	}

}

/*
 * Shows one web page or local asset in a WebView, set up entirely by the intent extras that the
 * static open methods write and onCreate reads back. onCreate connects the WebView clients, then
 * does one of three things: it loads the address directly, it runs TranslateDataTask to read,
 * translate and load asset content, or, when offline and the address is not an asset, it inflates
 * the error layout. The WebViewClient and WebChromeClient callbacks drive the progress bar, the
 * title text and the error page, and mIsErrorPage records that the error layout has already been
 * inflated. The back key walks WebView history before leaving, and onDestroy clears and destroys
 * the WebView.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cybelia.baby.R;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.TranslateUtils;

public class BrowserActivity extends BaseWebActivity implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Each switch is overwritten from its intent extra in onCreate, which uses the same default as
	 * here when the extra is absent.
	 */
	private boolean mDisplayAds = false;
	private boolean mTranslate = false;
	private boolean mContentSize = false;
	private boolean mDisplayWebTitle = true;

	private String mTitle;
	private String mUrl;
	/**
	 * Set once initErrorPage has inflated the error ViewStub; a ViewStub can be inflated only
	 * once, so onReceivedError checks this flag before inflating.
	 */
	private boolean mIsErrorPage;

	private RelativeLayout mGroupTitle;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private TextView mTextTitle;
	private ProgressBar mProgressbar;
	private WebView mWebContent;
	private ViewStub mOnlineErrorPage;
	private View mProgress;
	/**
	 * Text zoom percentages from a resource array, indexed by the stored content text size index;
	 * filled only when the content-size option is on.
	 */
	private int[] mContentTextSizeValues;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this one enables the window
		// progress that onProgressChanged updates.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_browser);

		mProgress = findViewById(R.id.progress);
		mGroupTitle = (RelativeLayout) findViewById(R.id.groupTitle);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		mOnlineErrorPage = (ViewStub) findViewById(R.id.onlineError);
		mWebContent = (WebView) findViewById(R.id.webContent);

		mWebContent.setWebChromeClient(mWebChromeClient);
		mWebContent.setWebViewClient(mWebViewClient);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.getSettings().setDomStorageEnabled(true);
		mWebContent.setDownloadListener(new MyDownLoadListener());
		mWebContent.setOnKeyListener(mOnKeyListener);
		mWebContent.setOnLongClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("extra_title");
			mUrl = intent.getStringExtra("extra_url");

			boolean displayTitle = intent.getBooleanExtra(
					"extra_display_title", false);
			mDisplayAds = intent.getBooleanExtra("extra_display_ads",
					false);
			mTranslate = intent.getBooleanExtra("extra_translate", false);
			mContentSize = intent
					.getBooleanExtra("extra_content_size", false);
			mDisplayWebTitle = intent.getBooleanExtra(
					"extra_display_web_title", true);

			if (displayTitle) {
				mGroupTitle.setVisibility(View.VISIBLE);
			} else {
				mGroupTitle.setVisibility(View.GONE);
			}

			// The text size button and zoom are set up only with this option; otherwise mBtnRight
			// stays null, so onClick's comparison with it never matches.
			if (mContentSize) {
				mBtnRight = (ImageButton) findViewById(R.id.btnRight);
				mBtnRight.setImageResource(R.drawable.ic_statusbar_text_size);
				mBtnRight.setOnClickListener(this);
				mBtnRight.setVisibility(View.VISIBLE);
				mContentTextSizeValues = getResources().getIntArray(
						R.array.content_text_size_values);
				// The stored index selects a zoom percentage: if the array held {90, 100, 120},
				// index 1 would give setTextZoom(100).
				int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
				mWebContent.getSettings().setTextZoom(
						mContentTextSizeValues[contentTextSizeIndex]);
			}

			// Assets load without a network, so either condition allows a normal load, and
			// translation happens only on this path.
			boolean connected = NetworkUtils.isConnected(getBaseContext());
			boolean isAsset = this.isAsset(mUrl);
			if (connected || isAsset) {
				if (mUrl != null) {
					if (mTranslate) {
						translateData();
					} else {
						mWebContent.loadUrl(mUrl);
					}
				}

				mTextTitle.setText(R.string.loading_page);
			} else {
				// Offline with a non-asset address, the load is still issued and the error layout
				// is inflated up front. This also sets mIsErrorPage, so a later onReceivedError
				// only shows the layout.
				mWebContent.loadUrl(mUrl);
				initErrorPage();
			}
		}

		mBtnBack.setOnClickListener(this);

		if (mDisplayAds) {
			loadBannerAD2();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebContent.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebContent.onPause();
	}

	private void translateData() {
		new TranslateDataTask().execute();
	}

	/**
	 * Consumes a back key press only while the WebView has history to return to; returning false
	 * otherwise lets the activity handle back itself.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_BACK)) {
				if (mWebContent.canGoBack()) {
					mWebContent.goBack();
					return true;
				}
			}
			return false;
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {

		// Always returns true, so the WebView never follows a link itself. http and https
		// addresses are loaded again in this view, any other scheme goes to openBrowser, and a
		// null address is ignored.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.startsWith("http://") || url.startsWith("https://")) {// 处理http和https开头的url
					view.loadUrl(url);
				} else {
					openBrowser(url);
				}
			}

			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// This applies only to pages whose own address contains a particular host string. For
			// those pages, requests for two ad sources are answered with a blank PNG from the
			// assets. Every other request, and a failed asset open, falls through to the default
			// handling.
			if (mUrl.contains("pgyer.com") && !TextUtils.isEmpty(url)) {
				if (url.contains("googleads.g.doubleclick.net")
						|| url.contains("adAdsense.js")) {
					try {
						return new WebResourceResponse("image/png", "utf-8",
								getAssets().open("blank_picture.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The stub is inflated only the first time; later errors just toggle visibility.
			if (!mIsErrorPage) {
				initErrorPage();
			}

			showErrorPage();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressbar.setVisibility(View.VISIBLE);
			mTextTitle.setText(R.string.loading_page);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressbar.setVisibility(View.GONE);
			// The page's own title is used only when web titles are enabled and the page has a
			// non-empty one. Otherwise the extra_title value is shown, which is null when the
			// shorter open overload was used.
			if (mDisplayWebTitle) {
				String title = view.getTitle();
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
					mTextTitle.setText(title);
				} else {
					setTitle(mTitle);
					mTextTitle.setText(mTitle);
				}
			} else {
				setTitle(mTitle);
				mTextTitle.setText(mTitle);
			}
		}
	};
	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onCloseWindow(WebView window) {
			mWebContent.clearCache(true);
			mWebContent.clearHistory();
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mProgressbar.setProgress(newProgress);
			// WebView progress runs 0 to 100 while window progress runs 0 to 10000, so 45 becomes
			// 4500.
			setProgress(newProgress * 100);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// Unlike onPageFinished, an empty title here leaves the current text unchanged.
			if (mDisplayWebTitle) {
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
					mTextTitle.setText(title);
				}
			}
		}
	};

	/**
	 * The WebView and progress bar are hidden so that only the error view remains; hideErrorPage
	 * reverses all three.
	 */
	protected void showErrorPage() {
		mOnlineErrorPage.setVisibility(View.VISIBLE);
		mWebContent.setVisibility(View.GONE);
		mProgressbar.setVisibility(View.GONE);
	}

	protected void hideErrorPage() {
		mOnlineErrorPage.setVisibility(View.GONE);
		mWebContent.setVisibility(View.VISIBLE);
		mProgressbar.setVisibility(View.VISIBLE);
	}

	private void initErrorPage() {
		if (mOnlineErrorPage != null) {
			mOnlineErrorPage.inflate();
			Button btnRetry = (Button) findViewById(R.id.btnRetry);
			btnRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reset();
				}
			});

			Button btnBackTo = (Button) findViewById(R.id.btnBackTo);
			btnBackTo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			mIsErrorPage = true;
		}
	}

	/**
	 * Retry clears what the WebView was showing, reloads the current address and swaps the error
	 * layout back out; if the reload fails again, onReceivedError shows it once more.
	 */
	private void reset() {
		mWebContent.clearView();
		mWebContent.reload();
		hideErrorPage();
	}

	/**
	 * Every download link is handed to openBrowser and this screen closes, so no download is
	 * handled inside the WebView.
	 */
	private class MyDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			openBrowser(url);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cache and history are cleared before destroy, and the field is nulled so the destroyed
		// view is no longer referenced.
		if (mWebContent != null) {
			mWebContent.clearCache(true);
			mWebContent.clearHistory();
			mWebContent.destroy();
			mWebContent = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnRight) {
			displayContentTextSizeOptionsDialog(mCallback);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only long presses on the WebView open the image menu; the return value reports whether
		// the press was consumed.
		if (mWebContent == v) {
			return displayWebImageMenu(mWebContent);
		}
		return false;
	}

	/**
	 * Reads the asset at mUrl, translates it with TranslateUtils only when it is non-empty, and
	 * hands the result, possibly empty, to loadWeb; the progress view is visible in between.
	 */
	private class TranslateDataTask extends
			AbstractAsyncTask<Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String content = readAsset(mUrl);
			if (!TextUtils.isEmpty(content)) {
				content = TranslateUtils.translate(getBaseContext(), content);
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			loadWeb(mWebContent, result);
		}
	}

	/**
	 * The extra keys written here must match those read in onCreate.
	 */
	private static Intent createIntent(Context context, String title,
			String url, boolean displayTitle, boolean displayWebTitle,
			boolean displayAds, boolean translate, boolean contentSize) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_display_title", displayTitle);
		intent.putExtra("extra_display_web_title", displayWebTitle);
		intent.putExtra("extra_display_ads", displayAds);
		intent.putExtra("extra_translate", translate);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_content_size", contentSize);
		return intent;
	}

	public static void open(Context context, String title, String url,
			boolean displayTitle, boolean displayWebTitle, boolean displayAds,
			boolean translate, boolean contentSize) {
		Intent intent = createIntent(context, title, url, displayTitle,
				displayWebTitle, displayAds, translate, contentSize);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shorter form that passes no fallback title and enables web titles.
	 */
	public static void open(Context context, String url, boolean displayTitle,
			boolean displayAds, boolean translate, boolean contentSize) {
		open(context, null, url, displayTitle, true, displayAds, translate,
				contentSize);
	}

	/**
	 * Run after the text size dialog; it rereads the stored index so that the newly chosen zoom is
	 * applied to the current page.
	 */
	private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

		@Override
		public void callback() {
			int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
			mWebContent.getSettings().setTextZoom(
					mContentTextSizeValues[contentTextSizeIndex]);
		}
	};
}

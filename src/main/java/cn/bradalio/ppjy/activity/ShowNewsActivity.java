/*
 * Shows one news article passed in through the launching Intent: title, read count and publish
 * time go into text views, and the HTML body is wrapped in a mobile viewport header and an
 * image-resizing script before it is loaded into a WebView with JavaScript on. After the page is
 * set up, two asynchronous posts run. The first asks the server to add one to the article's read
 * count. The second fetches the author's profile and fills in the author name and avatar when the
 * reply arrives. The article id and author uid read in onCreate are the fields those two requests
 * send.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.ToolImage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowNewsActivity extends BaseActivity {
	private ImageView iv;
	private TextView tvAuthor;
	private int articleId;
	// 网页资源
	private WebView webView;
	/**
	 * Chrome client whose custom-view hook has an empty body, so a page's request to show a custom
	 * view gets no handling here.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	};

	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_news);
		imageLoader = ToolImage.initImageLoader(getApplicationContext());
		Intent intent = this.getIntent();
		Bundle data_bundle = intent.getExtras();
		// getExtras returns null when the Intent carries no extras, and this line would then
		// throw, so the launcher has to pass extras.
		articleId = data_bundle.getInt("id");
		String title = intent.getStringExtra("title");
		// Missing extras fall back to 0 for the time, which formats as the epoch start in the
		// device time zone, and to 2 for the count.
		long time = intent.getLongExtra("time", 0);
		int count = intent.getIntExtra("count", 2);
		String content = intent.getStringExtra("content");
		String head = "<head><meta charset=\"UTF-8\"/><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" /><title></title></head><body>";
		// The script runs after the body has been parsed. Every img with no inline width, or one
		// wider than 90% of the screen, is set to 0.9 times the screen width; for example, a 400
		// px wide screen gives 360. It only runs because JavaScript is enabled below.
		String foot = "<script type=\"text/javascript\">var img=document.getElementsByTagName(\"img\");for(var i=0;i<img.length;i++){if(img[i].style.width==\"\"||img[i].style.width>window.screen.width*0.9){img[i].style.width=window.screen.width*0.9;}}</script></body></html>";
		content = head + content + foot;
		intent.getStringExtra("path");
		// Must be read before getAuthor runs at the end of onCreate, since that request sends this
		// value as the uid.
		author = intent.getExtras().getInt("author");

		TextView tvTitle = (TextView) this.findViewById(R.id.titleShowNews);
		TextView tvCount = (TextView) this.findViewById(R.id.countShowNews);
		TextView tvTime = (TextView) this.findViewById(R.id.timeShowNews);
		tvAuthor = (TextView)this.findViewById(R.id.author);
		iv = (ImageView) this.findViewById(R.id.iv_header_author);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date(time));
		tvTitle.setText(title);
		tvCount.setText(count + "");
		tvTime.setText(date);

		ScrollView sv = (ScrollView) this
				.findViewById(R.id.scrollShowNews);

		// OVER_SCROLL_NEVER exists from API level 9 on, so the call is guarded by parsing the
		// legacy SDK string.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		}
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebChromeClient(m_chromeClient);
		// settings
		WebSettings settings = webView.getSettings();
		// 让网页自动适配屏幕
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 以utf-8编码加载
		settings.setDefaultTextEncodingName("UTF-8");
		// Needed for the image-width script appended to the content.
		settings.setJavaScriptEnabled(true);
		// 加载数据
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

		//新闻阅读数加1
		articleAddRead();
		//获取作者信息
		getAuthor();
	}

	private int author;
    /**
     * Posts isMe=false and the author uid to the profile query endpoint. On a reply whose status
     * is 1, only the first element of the data array is used: its headImg is appended to the image
     * host and shown in the header image, with the account drawable passed for all three
     * placeholder options, and its name is shown as the author. Errors and other statuses leave
     * both views unchanged.
     */
    private void getAuthor() {
		try {
			OkHttpClientManager.postAsyn("http://api.example:3003/profileQueryByUid",
					new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("isMe", "false"),
					new OkHttpClientManager.Param("uid", String.valueOf(author))}, new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
						}

						@Override
						public void onResponse(String response) {
							System.out.println("作者头像：" + response);
							try {
								JSONObject jsonObj = new JSONObject(response);
								int status = jsonObj.getInt("status");
								if (status == 1) {
									JSONArray array = jsonObj.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										if(i == 0) {
											JSONObject obj = array.getJSONObject(i);
											// getString throws when either key is absent, which
											// skips both view updates and goes to the catch below.
											String headImg = obj.getString("headImg");
											String name = obj.getString("name");
											if (headImg != null) {
												imageLoader.displayImage("http://img.example/" + headImg, iv,
														ToolImage.getFadeOptions(R.drawable.head_account, R.drawable.head_account, R.drawable.head_account));
											}
											if (name != null) {
												tvAuthor.setText(name);
											}
										}
									}
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
		}catch (Exception e){
			ExceptionUtil.handleException(e);
		}
	}

	//新闻阅读数加1
	private void articleAddRead() {
		try {
			// The reply is only printed and a failure is ignored, so the page keeps showing the
			// count passed in rather than the updated one.
			OkHttpClientManager.postAsyn("http://api.example:3003/articleAddReadById",
					new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("id", String.valueOf(articleId))}, new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
						}
						@Override
						public void onResponse(String response) {
							System.out.println("新闻阅读数加1："+response);
						}
					});
		}catch (Exception e){
			ExceptionUtil.handleException(e);
		}
	}

	/**
	 * Finishes the activity when the clicked view has the return-button id; any other view is
	 * ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_tab01_schoolNotice:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

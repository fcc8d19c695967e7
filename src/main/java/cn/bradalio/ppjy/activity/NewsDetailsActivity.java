/*
 * Shows one article of the type given by the launching intent: articleQuery is requested with page
 * 1 and size 1, and the item at index 0 supplies the time, read count and HTML content. That
 * item's author uid drives a second request, profileQueryByUid, which fills in the author name.
 * Content is wrapped in the fixed head and foot HTML before loading into a WebView with JavaScript
 * enabled. A non-1 status goes to errorHandle, and doAgain repeats the query with the stored type.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.NewsEntity;
import cn.bradalio.ppjy.entity.ParameterEntity;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;

import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailsActivity extends BaseActivity {
	private TextView tvName, read,time;
	private int type;
	private String head, foot;
	private WebView webView;
	/**
	 * Every parsed item is appended here, but only the item at index 0 is displayed.
	 */
	private ArrayList<NewsEntity> listNews = new ArrayList<NewsEntity>();
	/**
	 * Formats the millisecond time from the server; for example, 0 shows as 1970-01-01 00:00 in a
	 * UTC time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * With an empty onShowCustomView, requests to show a custom view, such as full-screen video,
	 * display nothing.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient(){
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		// The viewport meta fixes the scale at 1 and disables zooming, so content is laid out at
		// device width.
		head = "<head><meta charset=\"UTF-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />"
				+ "<title></title></head><body>";
		// The script runs after the content and sets each img whose inline width is empty, or
		// compares larger than 90 percent of the screen width, to that width; on a 360-pixel
		// screen that is 324.
		foot = "<script type=\"text/javascript\">var img=document.getElementsByTagName(\"img\");for(var i=0;i<img.length;i++){if(img[i].style.width==\"\"||img[i].style.width>window.screen.width*0.9){img[i].style.width=window.screen.width*0.9;}}</script></body></html>";
		TextView topTitle = (TextView) findViewById(R.id.title_top);
		tvName = (TextView) findViewById(R.id.tv_name);
		time = (TextView) findViewById(R.id.tv_time);
		read = (TextView) findViewById(R.id.tv_read);
		webView = (WebView) findViewById(R.id.wv);
		webView.setWebChromeClient(m_chromeClient);
		WebSettings settings=webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		// Extras must carry an int type and a title; type is kept in a field so doAgain can repeat
		// the query.
		type = getIntent().getExtras().getInt("type");
		String title = getIntent().getExtras().getString("title");
		topTitle.setText(title);
		init(type);
	}

	private void init(int type) {
		ParameterEntity params=new ParameterEntity();
		params.add("page", "1");
		params.add("size", "1");
		params.add("type", String.valueOf(type));
		OkHttpClientManager.getAsyn("http://api.app.example:3003/articleQuery"+StringUtil.encodeParameters(params),
				new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}
				@Override
				public void onResponse(String response) {
					System.out.println("消息详情" + response);
					try{
						JSONObject jsonObj = new JSONObject(response);
						int status = jsonObj.getInt("status");
						if (status == 1) {
							JSONArray dataArray=jsonObj.getJSONArray("data");
							// An empty data array leaves the screen unchanged.
							if(dataArray!=null&&dataArray.length()!=0){
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObj=dataArray.getJSONObject(i);
									int  mId= dataObj.getInt("id");
									int  mType= dataObj.getInt("ac_type");
									String  mTitle= dataObj.getString("title");
									int read = dataObj.getInt("read");
									String  mContent= dataObj.getString("content");
									long mTime = dataObj.getLong("time");
									int mAuthor = dataObj.getInt("author");
									String mImage = dataObj.getString("image");
									NewsEntity newsInfo=new NewsEntity();
									newsInfo.setId(mId);
									newsInfo.setAc_type(mType);
									newsInfo.setTitle(mTitle);
									newsInfo.setCount(read);
									newsInfo.setContent(mContent);
									newsInfo.setAuthor(mAuthor);
									newsInfo.setImgPath(mImage);
									newsInfo.setTime(mTime+"");
									listNews.add(newsInfo);
								}
								// The time was stored on the entity as a string, so it is parsed
								// back to a long before formatting.
								String date= sdf.format(new Date(Long.parseLong(listNews.get(0).getTime())));
								time.setText(date);
								read.setText(listNews.get(0).getCount()+"");
								getAuthor(listNews.get(0).getAuthor());
								webView.loadDataWithBaseURL(null, head+listNews.get(0).getContent() + foot, "text/html", "UTF-8", null);
							}
					}else{
						errorHandle(jsonObj, Config.HTTPCONFIG_NEWS_DETAIL);
					}
				}catch(Exception e){
					ExceptionUtil.handleException(e);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		}
	}


	private void getAuthor(int author) {
		try{
			OkHttpClientManager.Param flag=new OkHttpClientManager.Param("isMe", "false");
			OkHttpClientManager.Param mUid=new OkHttpClientManager.Param("uid", String.valueOf(author));
			OkHttpClientManager.postAsyn("http://api.app.example:3003/profileQueryByUid", new OkHttpClientManager.Param[]{flag,mUid}, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
				}
				@Override
				public void onResponse(String response) {
					System.out.println("作者头像："+response);
					try{
						JSONObject jsonObj=new JSONObject(response);
						int status=jsonObj.getInt("status");
						if(status==1){
							JSONArray array=jsonObj.getJSONArray("data");
							// Each returned profile with a name overwrites tvName, so the last one
							// wins.
							for(int i=0;i<array.length();i++){
								JSONObject obj= array.getJSONObject(i);
								obj.getString("headImg");
								String name=obj.getString("name");
								if(name!=null){
									tvName.setText(name);
								}
							}
						}
					}catch(Exception e){
						ExceptionUtil.handleException(e);
					}
				}
			});
		}catch(Exception e){
			ExceptionUtil.handleException(e);
		}
	}

	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		if(type==Config.HTTPCONFIG_NEWS_DETAIL){
			init(this.type);
		}
	}
}

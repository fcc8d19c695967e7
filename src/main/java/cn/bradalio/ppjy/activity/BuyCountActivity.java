/*
 * Lets the user choose how many of a package to buy and hands that choice to the payment screen.
 * onCreate reads content, price and combo from the intent. onClick reads the count field again on
 * every click, steps it with the minus and plus buttons, and on confirm passes price, count,
 * content and combo to BuyAccessActivity.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.utils.ToastUtil;

/**
 * 购买次数
 * 		点击数量加减，编辑框数量增减
 * 		点击确定，跳转支付界面
 * 
 */
public class BuyCountActivity extends BaseActivity {

	private EditText etCount;
	private CharSequence content;
	private int price;
	private String combo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_count);
		Intent intent = getIntent();
		content = intent.getExtras().getCharSequence("content");
		price = intent.getExtras().getInt("price");
		combo = intent.getExtras().getString("combo");
		TextView tvContent = (TextView) findViewById(R.id.content_buy);
		etCount = (EditText) findViewById(R.id.buyCount);
		tvContent.setText(content);
	}
	
	public void onClick(View v){
		String text = etCount.getText().toString().trim();
		// An empty field counts as 0, so the first plus gives 1.
		int count = text.length() == 0 ? 0 : Integer.parseInt(text);
		switch (v.getId()) {
		case R.id.iv_return_buyCount:
			finish();
			break;
		case R.id.ivDecrease://点击减
			// The count never goes below 0.
			if (count != 0)count--;
			etCount.setText(count + "");
			break;
		case R.id.ivIncrease://点击加
			count++;
			etCount.setText(count + "");
			break;
		case R.id.buyOk:
				// A count of 0 blocks checkout and shows a toast.
				if (count <= 0) {
					ToastUtil.show(this, "请正确购买数量");
					break;
				}
				Intent intent = new Intent(this, BuyAccessActivity.class);
				intent.putExtra("price", price);
				intent.putExtra("count", count);
				intent.putExtra("content", content);
				intent.putExtra("combo", combo);
				startActivity(intent);
		}
		
	}
	
}

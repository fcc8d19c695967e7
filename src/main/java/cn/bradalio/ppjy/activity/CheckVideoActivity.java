package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

import java.io.File;
import java.util.Arrays;

/**
 * 摄像头的本地录像列表，点击用系统播放器打开
 */
public class CheckVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_check);
		String uid = getIntent().getStringExtra("video");
		final File folder = new File(getIntent().getStringExtra("videos_path"));
		final String[] files = folder.list();
		// The adapter and the click handler share this sorted array, so files[position] is always
		// the row that was tapped.
		Arrays.sort(files);
		((TextView) findViewById(R.id.title_top)).setText(uid);
		ListView listVideos = (ListView) findViewById(R.id.listVideos);
		listVideos.setAdapter(new ArrayAdapter<String>(this, R.layout.item_video_list, files));
		listVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(folder, files[position])), "video/*");
				startActivity(intent);
			}
		});
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

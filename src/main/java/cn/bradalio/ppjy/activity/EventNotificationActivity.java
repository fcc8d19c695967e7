/*
 * Lets the user pick one of two notification modes and returns the choice to the caller. The
 * caller's "position" extra preselects a row, both in the adapter's checked view and in the
 * ListView's single-choice state. Leaving with the return button or the back key reads the
 * ListView's checked position. If one is set, that row's label goes back under "notificationModel"
 * with RESULT_OK.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.view.SingleView;

import java.util.ArrayList;
import java.util.List;

public class EventNotificationActivity extends BaseActivity {

    private ListView lv;
    private List<String> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_notification);
        // Read from the caller's extras, which must be present.
        int position = this.getIntent().getExtras().getInt("position");
        System.out.println("默认选择第几项" + position);

        lv=(ListView) findViewById(R.id.lv_event_notification);
        groups=new ArrayList<String>();
        groups.add("安静模式");
        groups.add("铃声及震动");

        EventNotificationAdapter adapter=new EventNotificationAdapter(this, groups, position);
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setItemChecked(position, true);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return_event_notification:
                // The checked position is -1 when nothing is checked; then no result is set and
                // the caller gets RESULT_CANCELED.
                int position=lv.getCheckedItemPosition();
                if (-1!=position) {
                    System.out.println(position);
                    Intent intent=new Intent();
                    // The result carries the label text itself, not its index.
                    intent.putExtra("notificationModel",groups.get(position));
                    System.out.println(groups.get(position));
                    this.setResult(Activity.RESULT_OK,intent);
                }
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int position=lv.getCheckedItemPosition();
            if (-1!=position) {
                System.out.println(position);
                Intent intent=new Intent();
                intent.putExtra("notificationModel",groups.get(position));
                System.out.println(groups.get(position));
                this.setResult(Activity.RESULT_OK,intent);
                this.finish();
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * Builds a new SingleView for each row without reusing convertView; only the row at
     * selectedPosition is set checked and focusable.
     */
    class EventNotificationAdapter extends BaseAdapter{

        private List<String> list;
        private Context context;
        private int selectedPosition;

        public EventNotificationAdapter(Context context, List<String> list, int selectedPosition){
            this.context=context;
            this.list=list;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SingleView singleView = new SingleView(context);
            singleView.setTitle(list.get(position));
            if (position == selectedPosition) {
                singleView.setFocusable(true);
                singleView.setChecked(true);
            }
            return singleView;
        }
    }

}

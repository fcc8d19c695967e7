/*
 * Renders a weekly menu from maps keyed itemTitle to itemTitle3. Entries found in splitData become
 * header rows and all others become dish rows. A header shows its itemTitle and itemTitle1 text
 * and is highlighted when itemTitle1 equals today's date in yyyy-MM-dd form. A dish row shows its
 * itemTitle text, an icon picked by the itemTitle2 code, and the food text or a placeholder
 * string. getView inflates a fresh view on every call instead of reusing convertView, so a
 * recycled row of the other layout is never rebound to the wrong type.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WeekCookAdapter extends BaseAdapter {

    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List<Map<String, String>> listData;// 菜谱所有数据
    /**
     * Header entries; they must be the same map objects, or maps equal in content, as those in
     * listData for contains to find them.
     */
    private List<Map<String, String>> splitData;
    private Context context;
    
    /*构造函数*/
    public  WeekCookAdapter(Context context, List<Map<String,String>> listData,List<Map<String,String>> splitData){
        this.context=context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.splitData=splitData;
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("splitData.size"+splitData.size());
        if(splitData.size()!=0){
        // List.contains compares maps by content, so a dish map equal to a header map would also
        // render as a header.
        if(splitData.contains(listData.get(position))){
            convertView= mInflater.inflate(R.layout.cook_item_tag, null);//导入布局并赋值给convertview
            ImageView ivToday=(ImageView) convertView.findViewById(R.id.iv_today); 
            RelativeLayout rl=(RelativeLayout)convertView.findViewById(R.id.rl_weekcook_tag);

            TextView weekDate=(TextView) convertView.findViewById(R.id.week_date);          
            TextView dateYMD=(TextView) convertView.findViewById(R.id.year_month_day_date);
                  
            weekDate.setText(listData.get(position).get("itemTitle"));
            dateYMD.setText(listData.get(position).get("itemTitle1"));
            
            
          //判断该日期是否为今天，是就需要将该view设置成需要的样式
            if(listData.get(position).get("itemTitle1").equals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()))){
            rl.setBackgroundResource(R.color.blue_weekcook);
            ivToday.setVisibility(View.VISIBLE);//设置可见 
            }
            
        }
        else{
        convertView= mInflater.inflate(R.layout.cook_item, null);//导入布局并赋值给convertview
        TextView cookName=(TextView) convertView.findViewById(R.id.cook_name);
        ImageView ivIcon=(ImageView) convertView.findViewById(R.id.iv_weekcook);       
        TextView foodName=(TextView) convertView.findViewById(R.id.food_name);             

       // Codes "0" to "3" pick food_a to food_d, any other non-null code picks food_e, and a null
       // code leaves the layout's default image.
       String tag= listData.get(position).get("itemTitle2");
         String  food= listData.get(position).get("itemTitle3");
        if(tag!=null){    
        if(tag.equals("0")){
        ivIcon.setImageResource(R.drawable.food_a);
        }else if(tag.equals("1")){ 
        ivIcon.setImageResource(R.drawable.food_b); 
        }else if(tag.equals("2")){ 
        ivIcon.setImageResource(R.drawable.food_c); 
        }else if(tag.equals("3")){ 
        ivIcon.setImageResource(R.drawable.food_d); 
        }else{			
        ivIcon.setImageResource(R.drawable.food_e); 
        }
        }
        	// Food text is trimmed before display; a missing itemTitle3 shows the no_prepare
        	// string instead.
        	if(food!=null){
        		foodName.setText(food.trim());
        	}else{
        		foodName.setText(this.context.getString( R.string.no_prepare));
        	}
        cookName.setText(listData.get(position).get("itemTitle"));
        }
        }

        return convertView;
    }
}

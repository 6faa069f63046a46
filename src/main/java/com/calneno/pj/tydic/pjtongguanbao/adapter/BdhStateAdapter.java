/*
 * Feeds a list view with status rows, each a map read by the keys TITLE, TIME and STATE. setDate
 * must be called before the adapter is attached, because getCount, getItem and getView all read
 * the list directly. getView inflates item_bgdh_state only when no recycled row is passed in, and
 * caches its three text views in a ViewHold tag.
 */
package com.calneno.pj.tydic.pjtongguanbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.R;

import java.util.HashMap;
import java.util.List;

/**
 * 状态列表适配器
 *
 */
public class BdhStateAdapter extends BaseAdapter {

    /**
     * One map per row; a missing key yields null, which setText shows as empty text for title and
     * state.
     */
    private List<HashMap<String,String>> ListStatehashMap;//存放状态列表数据

    private LayoutInflater inflater;
    private Context context;

    public BdhStateAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据源
     * @param ListStatehashMap
     */
    public void setDate(List<HashMap<String,String>> ListStatehashMap) {
        // Keeps the caller's list reference, so the caller's later edits appear after
        // notifyDataSetChanged.
        this.ListStatehashMap = ListStatehashMap;
    }

    @Override
    public int getCount() {
        return ListStatehashMap.size();
    }

    @Override
    public Object getItem(int position) {
        return ListStatehashMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; the data carries no id of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        // A recycled row already holds its ViewHold in its tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bgdh_state, null);
            hold = new ViewHold();
            hold.title = (TextView) convertView.findViewById(R.id.tv_title);
            hold.time = (TextView) convertView.findViewById(R.id.tv_time);
            hold.state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        HashMap<String, String> item = ListStatehashMap.get(position);
        hold.title.setText(item.get("TITLE"));
        // String concatenation turns a missing TIME into the literal text "null" after the label.
        hold.time.setText("申请时间："+item.get("TIME"));
        hold.state.setText(item.get("STATE"));
        return convertView;
    }

    class ViewHold{
        TextView title; // 标题
        TextView time; // 时间
        TextView state; // 状态
    }
}

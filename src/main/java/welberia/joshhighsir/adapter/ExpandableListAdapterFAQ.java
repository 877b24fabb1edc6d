/*
 * Supplies an ExpandableListView with question groups and answer children. Groups come from the
 * header list by index, and children are found by using that header string as the key into the
 * map, so a header's text must match its map key exactly. Group and child views are inflated only
 * when no recycled view is offered, and their single TextView is refilled from HTML on each call.
 */
package welberia.joshhighsir.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import welberia.joshhighsir.R;

import java.util.HashMap;
import java.util.List;

/**
 * FAQ list: each question (header) expands to its answers (children, keyed by the header text).
 * Both texts hold HTML.
 */
public class ExpandableListAdapterFAQ extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader;
    /**
     * Keyed by header text, so two identical header strings share one answer list.
     */
    private HashMap<String, List<String>> _listDataChild;

    public ExpandableListAdapterFAQ(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // A header with no map entry makes this throw NullPointerException, but getChildrenCount
        // reports 0 for such a header, so no child of it is requested.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returning false means the list does not
        // rely on them being unique.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_faq_answer, null);
        }
        TextView tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
        tv_answer.setText(Html.fromHtml(childText));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = this._listDataChild.get(this._listDataHeader.get(groupPosition));
        // A header without answers shows as a group that expands to nothing instead of failing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_faq_question, null);
        }
        TextView tv_question = (TextView) convertView.findViewById(R.id.tv_question);
        // The question is parsed as HTML, the same as the answers.
        tv_question.setText(Html.fromHtml(headerTitle));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // false tells the list that an id may not point to the same item after the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every answer row is selectable, so child click listeners on the list receive taps.
        return true;
    }
}

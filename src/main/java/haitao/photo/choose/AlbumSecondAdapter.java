/*
 * Backs the image grid: each cell shows one path from the list and a check mark whose selected
 * state mirrors whether that path is in the shared picks list. Tapping either the image or the
 * check toggles membership, enforces the limit and calls updateTitle on the hosting context, which
 * must be an ActivityAlbumSecond or the cast fails. getSelectImg hands back that same list object
 * for the activity's result.
 */
package haitao.photo.choose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AlbumSecondAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private Context context;

    private List<String> list;

    /**
     * 已选择的图片
     */
    private ArrayList<String> alredyChoose;

    private int maxSize;

    public AlbumSecondAdapter(Context context, List<String> list,  ArrayList<String> alredyChoose, int maxSize) {
        this.list = list;
        this.maxSize = maxSize;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.alredyChoose = alredyChoose;
        // A null picks list becomes an empty one, so getView and getSelectImg never see null.
        if (this.alredyChoose == null) {
            this.alredyChoose = new ArrayList<String>();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final String path = list.get(position);
        final ViewHolder viewHolder;

        // Reuse convertView if possible
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_album_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.mImageView = convertView.findViewById(R.id.child_image);
            viewHolder.mCheckBox = convertView.findViewById(R.id.child_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell still shows the previous path's bitmap, so the placeholder is set
            // before the new load.
            viewHolder.mImageView.setImageResource(R.drawable.pictures_no);
        }
        // The click listener reads the path back from this tag, so a recycled cell toggles the
        // path it currently shows.
        viewHolder.mImageView.setTag(path);
        viewHolder.mCheckBox.setTag(path);
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (viewHolder.mCheckBox.isSelected()) {
                    viewHolder.mCheckBox.setSelected(false);
                    alredyChoose.remove(viewHolder.mImageView.getTag());
                    ((ActivityAlbumSecond)context).updateTitle(alredyChoose.size());
                } else {
                    // The limit is checked against the static ActivityAlbumSecond.maxSzie; with a
                    // limit of 10 and 10 picks, an eleventh tap only shows the toast and changes
                    // nothing.
                    if (alredyChoose.size() >= ActivityAlbumSecond.maxSzie) {
                        Toast.makeText(context, "最多" + maxSize + "张图片", 200).show();
                        return;
                    }
                    viewHolder.mCheckBox.setSelected(true);
                    alredyChoose.add(viewHolder.mImageView.getTag().toString());
                    ((ActivityAlbumSecond)context).updateTitle(alredyChoose.size());
                }
            }
        };
        viewHolder.mImageView.setOnClickListener(onClickListener);
        viewHolder.mCheckBox.setOnClickListener(onClickListener);
        // Selected state is set on every bind, because a recycled check view keeps the state of
        // the cell it showed before.
        viewHolder.mCheckBox.setSelected(alredyChoose.contains(path));
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, viewHolder.mImageView);
        return convertView;
    }

    public ArrayList<String> getSelectImg(){
        return alredyChoose;
    }
    public static class ViewHolder {
        public ImageView mImageView;
        public ImageView mCheckBox;
    }
}

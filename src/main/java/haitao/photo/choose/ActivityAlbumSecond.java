/*
 * Shows a grid of image paths passed in the launching Intent under "data", lets the user tick
 * images up to a limit, and returns the ticked paths as a result. The picks list from "selecImg"
 * is handed to AlbumSecondAdapter, which adds and removes paths in it and calls updateTitle back
 * on this activity after each change. On OK, the back arrow or system back, getChooseItem builds
 * the result Intent with a "close" flag that is true only for OK; finish or super.onBackPressed
 * then delivers it.
 */
package haitao.photo.choose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.haitao.common.utils.StatusBarCompat;

public class ActivityAlbumSecond extends Activity {


    private List<String> list;
    /**
     * 已选择的图片
     */
    private ArrayList<String> alredyChoose;

    private GridView mGridView;

    private AlbumSecondAdapter adapter;

    private TextView txtAlready;

    private ImageView btnCancel;

    private Button btnOk;

    private View headrl;

    /**
     * Static, so the adapter reads it directly for its limit check; it keeps the last value set by
     * any instance and starts at 10.
     */
    public static int maxSzie = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_second);
        mGridView = findViewById(R.id.child_grid);
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.back_img);
        btnCancel.setOnClickListener(clickListener);
        headrl = findViewById(R.id.top);
        btnOk.setOnClickListener(clickListener);
        list = getIntent().getStringArrayListExtra("data");
        // If the caller omits "maxSize", the current static value is kept rather than reset to 10.
        maxSzie = getIntent().getIntExtra("maxSize", maxSzie);
        alredyChoose = getIntent().getStringArrayListExtra("selecImg");
        txtAlready = findViewById(R.id.title);
        // The adapter gets the same list object, so its edits are the picks returned later; when
        // null, the adapter makes its own list.
        adapter = new AlbumSecondAdapter(this, list,  alredyChoose, maxSzie);
        mGridView.setAdapter(adapter);
        updateTitle(alredyChoose == null ? 0 : alredyChoose.size());
        // -88 marks the extra as absent and leaves the status bar and back icon untouched; -1
        // picks the white/black variant, and any other value is passed as the color.
        int statuscolor = getIntent().getIntExtra("statuscolor", -88);
        if(statuscolor != -88){
            if(statuscolor == -1){
                StatusBarCompat.compatWhiteBlack(this);
            }else{
                StatusBarCompat.compat(this, statuscolor);
            }
            btnCancel.setColorFilter(getResources().getColor(R.color.photolib_head_text_color), PorterDuff.Mode.MULTIPLY);
        }
    }
    public void updateTitle(int number){
        txtAlready.setText("已选"+number+"张");
    }


    @Override
    public void onBackPressed(){
        getChooseItem(false);
        super.onBackPressed();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.btn_ok){
              getChooseItem(true);
              finish();
            }else if(view.getId() == R.id.back_img){
                    getChooseItem(false);
                    finish();
            }
        }
    };

    /**
     * A result is set when an image is selected or the caller passed picks, even if all are cleared.
     */
    private void getChooseItem(boolean close){
        if(adapter.getSelectImg().size() > 0 || alredyChoose != null){
            Intent intent = new Intent();
            intent.putExtra("close", close);
            intent.putStringArrayListExtra("selecImg", adapter.getSelectImg());
            setResult(RESULT_OK, intent);
        }

    }
}

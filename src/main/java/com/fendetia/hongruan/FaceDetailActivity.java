/*
 * Shows one attendance record passed in the intent under "attendance": the name, the formatted
 * time, the user id before any '#', an in/out status and up to two images. The images load
 * asynchronously through Universal Image Loader and are set on their views only when a bitmap
 * arrives. Without the extra, only the back button is wired and the views stay as the layout
 * defines them.
 */
package com.fendetia.hongruan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.im.model.Enterprise.Attendance2;
import com.fenvatia.imdemo.view.datetimepicker.Time;

public class FaceDetailActivity extends BaseActivity {

    private ImageView ivSourceImage;

    private TextView tvFaceUsername;
    private TextView tvFaceTime;
    private TextView tvFaceCameraCode;
    private TextView tvFaceStatus;
    private ImageView ivSourceImage1;

    private DisplayImageOptions options;

    private Attendance2 attendance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detail);

        // Null when the extra is absent; initUI checks for this before reading any field.
        attendance = getIntent().getParcelableExtra("attendance");

        // 图片加载缓存设置
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(0))
            .build();

        // Runs after options is built, because initUI passes options to every image load.
        initUI();
    }

    private void initUI() {

        findViewById(R.id.chatting_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivSourceImage = (ImageView)findViewById(R.id.iv_source_image);

        tvFaceUsername = (TextView)findViewById(R.id.tv_face_username);
        tvFaceTime = (TextView)findViewById(R.id.tv_face_time);
        tvFaceCameraCode = (TextView)findViewById(R.id.tv_face_camera_code);
        tvFaceStatus = (TextView)findViewById(R.id.tv_face_status);
        ivSourceImage1 = (ImageView)findViewById(R.id.iv_source_image1);
        if (attendance != null) {
            tvFaceUsername.setText(attendance.getName());
            // Formats the add_time value with the pattern "yyyy-MM-dd HH:mm:ss".
            tvFaceTime.setText(Time.transferLongToDate("yyyy-MM-dd HH:mm:ss", attendance.getAdd_time()));
            // Keeps the part of the user id before the first '#': "A12#3" shows "A12", and an id
            // without '#' is shown whole.
            int end = attendance.getUser_id().indexOf("#");
            tvFaceCameraCode.setText(end < 0 ? attendance.getUser_id() : attendance.getUser_id().substring(0, end));
            // A position of "1" shows the face_in string and "0" the face_out string; any other
            // value is shown as it is.
            if ("1".equals(attendance.getPosition())) {
                tvFaceStatus.setText(getString(R.string.face_in));
            } else if ("0".equals(attendance.getPosition())) {
                tvFaceStatus.setText(getString(R.string.face_out));
            } else {
                tvFaceStatus.setText(attendance.getPosition());
            }

            // Commas are stripped from the URL before loading, so "a,b.jpg" requests "ab.jpg".
            // Null and empty values skip the load.
            if (attendance.getImage() != null && !"".equals(attendance.getImage())) {
                ImageLoader.getInstance().loadImage(attendance.getImage().replaceAll(",", ""), options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
                            // loadImage is not tied to a view, so the bitmap is set here by hand,
                            // and only when it is non-null.
                            if (bm != null) {
                                ivSourceImage.setImageBitmap(bm);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
            }

            // The second image goes through the same comma stripping and callback path, but into
            // ivSourceImage1.
            if (attendance.getImageurl() != null && !"".equals(attendance.getImageurl())) {
                ImageLoader.getInstance().loadImage(attendance.getImageurl().replaceAll(",", ""), options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bm) {
                            if (bm != null) {
                                ivSourceImage1.setImageBitmap(bm);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
            }
        }
    }
}

/*
 * Scans a barcode or QR code from the camera preview and finishes with the decoded text. onResume
 * opens the camera if permission is granted, or asks for it once. openCamera and surfaceCreated
 * each start the preview only when both the camera and the surface exist, and onPause releases the
 * camera. Each preview frame is tried rotated to portrait, then as is, and the first success is
 * returned with RESULT_OK.
 */
package com.calneno.pj.tydic.pjtongguanbao.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.calneno.pj.tydic.pjtongguanbao.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

/**
 * 扫描条形码/二维码，结果以 extra "num" 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;

    private SurfaceView surfaceView;
    private Camera camera;
    private boolean hasSurface;
    /**
     * Keeps the permission dialog from reappearing on every onResume after a denial; the denial
     * itself ends the screen through onRequestPermissionsResult.
     */
    private boolean permissionAsked;
    /**
     * Read once in openCamera; onPreviewFrame needs these values to interpret the frame bytes.
     */
    private int previewWidth;
    private int previewHeight;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 预览按竖屏旋转 90 度显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        // Null hints make the reader set up its default readers for all formats, which
        // decodeWithState then reuses for every frame.
        reader.setHints(null);
        surfaceView = (SurfaceView) findViewById(R.id.sv_capture);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as from an interrupted request, is treated the same as a denial.
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            fail();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // Returns early so that repeated onResume calls never open the camera twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                fail();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the camera offers it; otherwise the camera's
            // default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(this);
            // When the surface does not exist yet, surfaceCreated starts the preview later
            // instead.
            if (hasSurface) {
                startPreview(surfaceView.getHolder());
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            fail();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            fail();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void fail() {
        Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; a later start waits for surfaceCreated to set hasSurface again.
        hasSurface = false;
    }

    /**
     * 每帧（NV21）解码，先按竖屏旋转后的画面，再按原画面
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        int w = previewWidth;
        int h = previewHeight;
        // Skips frames once a result has finished the screen, and frames shorter than the w*h
        // luminance plane.
        if (isFinishing() || data == null || w <= 0 || h <= 0 || data.length < w * h) {
            return;
        }
        // Only the first w*h bytes, the NV21 Y plane, are copied, since the decoder reads
        // luminance only.
        byte[] rotated = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Rotates 90° clockwise into an h-wide buffer: pixel (x, y) lands at row x, column
                // h-1-y. With w=4 and h=2, pixel (0,0) goes to index 1 and pixel (3,1) goes to
                // index 6.
                rotated[x * h + h - 1 - y] = data[y * w + x];
            }
        }
        // Width and height are swapped for the rotated buffer, so a code that is upright on the
        // portrait screen can decode.
        Result result = decode(new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false));
        if (result == null) {
            result = decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false));
        }
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra("num", result.getText()));
            finish();
        }
    }

    /**
     * Returns null instead of throwing when nothing is found, so the caller can try the next
     * orientation; reset clears the reader's state after every attempt.
     */
    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}

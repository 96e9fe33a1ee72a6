/*
 * Shows a CODE_128 barcode for the cached code and the cached balance. initView binds the views,
 * draws the barcode from the cache, raises window brightness and sizes the frame relative to the
 * screen. While the fragment is started it is registered on the default EventBus. Each CodeMessage
 * redraws the barcode from its code and reloads the balance text from the cache.
 */
package com.ixvovan.e_running.pager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ixvovan.e_running.R;
import com.ixvovan.e_running.base.BaseFragment;
import com.ixvovan.e_running.http.MyokHttp;
import com.ixvovan.e_running.msg.CodeMessage;
import com.ixvovan.e_running.util.CacheUtils;
import com.ixvovan.e_running.util.MyToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import okhttp3.OkHttpClient;

/**
 * 首页内容的Fragment
 */
public class CodePager extends BaseFragment {
	public static final int FORGET_REQUEST_AUTO_CODE = 1;
	private ImageView image;
	private RelativeLayout layout;
	private OkHttpClient clinet;
	public String RequestCode;
	private Button btnTest;
	private EditText edTest;
	private TextView mMoney;

	private ImageView twoCode;
	/**
	 * Acts only on what == 1, which shows the balance-below-zero toast; any other value is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyToast.makeText("你的余额少于0，无法生成条形码，请注意充值");
				break;
			}
		}

	};

	// 初始化界面
	public View initView() {
		View view = View.inflate(context, R.layout.pager_code, null);
		layout = (RelativeLayout) view.findViewById(R.id.rl_code);
		image = (ImageView) view.findViewById(R.id.iv_code);
		twoCode = (ImageView) view.findViewById(R.id.iv_icon);
		mMoney = (TextView) view.findViewById(R.id.tv_omoney);
		clinet = MyokHttp.getOkhttp();
		// Runs after the views are bound, because refresh draws into image and setRlSize, two
		// steps later, resizes layout.
		refresh();
		// 设置屏幕亮度
		setLight(getActivity(), 90);
		// 动态设置RelativeLayout的高度和宽度（屏幕的百分比）
		setRlSize(0.6, 0.9);
		return view;
	}

	/**
	 * 生成条形码并显示
	 * 
	 * @param code
	 */
	public void getCodeData(String code) {
		// A null code leaves the current image in place; an encoding failure is only printed, so
		// the image also stays unchanged.
		if (code != null) {
			try {
				Bitmap oneDCode = CreateOneDCode(code);
				image.setImageBitmap(oneDCode);
			} catch (WriterException e) {
				e.printStackTrace();
			}

		}
	}

	// 设置背光亮度的方法
	private void setLight(Activity context, int brightness) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Converts a 0–255 level to the window's 0–1 scale: 90 gives 90/255, about 0.35, for this
		// window only.
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		context.getWindow().setAttributes(lp);
	}

	/**
	 * Encodes at the target size. On a 1080×1920 display the request is 1080 wide and 480 high
	 * (0.25 × 1920).
	 */
	public Bitmap CreateOneDCode(String content) throws WriterException {

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// 得到屏幕高度
		int screenHeight = display.getHeight();
		// 修改条码的高
		int codeHeight = (int) (screenHeight * 0.25);

		// 得到屏幕宽度
		int screenWidth = display.getWidth();
		// 修改条码的宽
		int codeWidth = screenWidth;
		// 生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, codeWidth, codeHeight);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Pixels are stored row by row at index y * width + x. Set modules become
					// opaque black; the rest keep 0, which in ARGB is fully transparent.
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		Log.d("E行宝", bitmap + "");
		return bitmap;
	}

	public void initData() {
	}

	// 提供外部访问Imageview的方法
	public ImageView getImageView() {
		return image;
	}

	// 根据屏幕的高宽设置Relativlayout的高和宽
	private void setRlSize(double height, double wight) {
		// 得到当前手机的高宽
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// 设置高度
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// With a 1080×1920 display and factors 0.6 and 0.9, the height becomes 1152 and the width
		// 972. Both values go into the same params object, so the last setLayoutParams applies
		// both.
		layoutParams.height = (int) (display.getHeight() * height);
		layout.setLayoutParams(layoutParams);
		MyToast.Log("" + this);
		// 设置宽度
		layoutParams.width = (int) (display.getWidth() * wight);
		layout.setLayoutParams(layoutParams);

	}

	public void refresh() {
		String code = CacheUtils.getString("code");
		getCodeData(code);
	}

	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so events reach this fragment only while it is
		// started.
		EventBus.getDefault().register(this);
	}

	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	public void setMoney() {
		String money = CacheUtils.getString("money");
		// Concatenation turns a null value into the text "null".
		mMoney.setText(money + "");
	}

	/**
	 * Delivered on the main thread, which the view updates need; the balance comes from the cache,
	 * not from the event.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEvent(CodeMessage event) {
		getCodeData(event.getCode());
		setMoney();
	}
}

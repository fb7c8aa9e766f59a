/*
 * Starts a camera capture or a gallery pick with startActivityForResult. The callback from
 * setCallback then turns the returned image into a downscaled, quality-compressed, EXIF-rotated
 * bitmap, writes it as a JPEG and can show it in an ImageView. The do* methods set FILENAME and
 * imageView, and the callback reads both later, so it must be given onActivityResult's arguments
 * on the same instance after a do* call. Whether external storage is mounted picks the folder:
 * FOLDER_BASE plus DCIM/Camera when it is, systemDataPath when it is not.
 */
package com.alremex.adwarego.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChoosePhoto {
	/**
	 * getResult takes the onActivityResult arguments and returns a map with "filePath", "file" and
	 * "bitmap", or null when nothing usable came back.
	 */
	public static interface ResultCallback {
		public HashMap<String, Object> getResult(int requestCode, int resultCode, Intent data);
	}
	/* 用来标识请求gallery的activity */
	public static final int PHOTOZOOM = 1024;
	/* 用来标识请求照相功能的activity */
	public static final int PHOTOHRAPH = 1023;
	/* 拍照的照片存储位置 */
	File picture;

	private String FOLDER_SDCARD_IMAGE = "DCIM" + File.separator + "Camera" + File.separator;

	/**
	 * Set only by the overloads that take a view, and cleared once the bitmap is shown, so each
	 * view is updated at most once.
	 */
	private ImageView imageView = null;

	Activity activity;
	private Uri imguri = null;

	private String filename = "";

	/**
	 * After the constructor appends the package folder this becomes "/data/data/<package>/". It is
	 * used when external storage is not mounted.
	 */
	private String systemDataPath = File.separator + "data" + File.separator + "data" + File.separator;
	
	/**
	 * Set by the callback to the path it writes, and returned as "filePath".
	 */
	private String uploadImgPath = "";

	private String FOLDER_BASE;
	private String FILENAME;
	String APP_PACKAGE;

	public final static String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * If the package lookup fails, "MyApp/" is used as the folder name. For a package "com.x",
	 * systemDataPath becomes "/data/data/com.x/".
	 */
	public ChoosePhoto(Activity activity, String APP_PACKAGENAME) {
		this.activity = activity;
		FOLDER_BASE = APP_PACKAGENAME + File.separator;
		FILENAME = "tmp.jpeg";
		imageView = null;
		PackageInfo packageInfo = null;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo!=null){
			this.APP_PACKAGE=packageInfo.packageName + File.separator;
		}else {
			this.APP_PACKAGE="MyApp"+File.separator;
			Toast.makeText(activity, "未获取到应用包名,将图片存到默认的文件夹/data/data/MyApp/image中", Toast.LENGTH_SHORT).show();
		}
		// Must run after APP_PACKAGE is set, because it appends that value.
		this.systemDataPath+=APP_PACKAGE;
		CreatFile();
	}

	public void DeleteFile(File file) {
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Deletes each file in the list and ignores each delete result; the list itself is not
	 * changed.
	 */
	public void ClearImage(ArrayList<File> images) {
		for (int i = 0; i < images.size(); i++) {
			images.get(i).delete();
		}
	}

	/**
	 * The name gets ".jpeg" appended, so "avatar" becomes "avatar.jpeg", which is both the camera
	 * output name and the name of the written result.
	 */
	public void doTakePhoto(String filename, ImageView v) {
		imageView = null;
		this.FILENAME = filename + ".jpeg";
		imageView = v;
		doTakePhoto();
	}

	/**
	 * Clears imageView so a view from an earlier request is not updated.
	 */
	public void doTakePhoto(String filename) {
		imageView = null;
		this.FILENAME = filename + ".jpeg";
		doTakePhoto();
	}

	/**
	 * 拍照获取图片
	 */
	public void doTakePhoto() {

		picture = new File(FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME);
		if (picture != null) {
			picture.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The callback repeats this same storage test to find the captured file, so it looks in
		// the folder chosen here.
		if (isSDCardAvailable()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FOLDER_BASE + FOLDER_SDCARD_IMAGE, FILENAME)));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(systemDataPath, FILENAME)));
		}
		activity.startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 选择相册图片
	 */
	public void doChoosePhoto(String filename, ImageView v) {
		imageView = null;
		this.FILENAME = filename + ".jpeg";
		imageView = v;
		doChoosePhoto();
	}

	/**
	 * 选择相册图片
	 */
	public void doChoosePhoto(String filename) {
		imageView = null;
		this.FILENAME = filename + ".jpeg";
		doChoosePhoto();
	}

	/**
	 * 选择相册图片
	 */
	public void doChoosePhoto() {
		// The target is deleted so the processed picture is written to a fresh file.
		picture = new File(FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME);
		if (picture != null) {
			picture.delete();
		}
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		activity.startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 返回处理拍照/选图结果的回调
	 * 
	 * @return
	 */
	public ResultCallback setCallback() {
		// Each call builds a new callback, but all of them read and write this instance's fields.
		ResultCallback callback = new ResultCallback() {

			@Override
			public HashMap<String, Object> getResult(int requestCode, int resultCode, Intent data) {
				if (requestCode == PHOTOHRAPH) {
					if (isSDCardAvailable()) {
						// With storage mounted, a returned intent that has no data URI is taken as
						// no photo.
						if (data != null && data.getData() == null) {
							Toast.makeText(activity, "您没有拍照图片", Toast.LENGTH_SHORT).show();
							return null;
						}
						// This concatenation names the same file as the EXTRA_OUTPUT path, because
						// FOLDER_SDCARD_IMAGE ends with a separator.
						File temp = new File(FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME);
						if (!temp.exists()) {
							imguri = null;
							Toast.makeText(activity, "您没有选择拍照图片", Toast.LENGTH_SHORT).show();
							return null;
						}

						imguri = Uri.fromFile(temp);

						filename = FILENAME;
					} else {
						File temp = new File(systemDataPath + FILENAME);
						if (!temp.exists()) {
							imguri = null;
							Toast.makeText(activity, "您没有选择拍照图片", Toast.LENGTH_SHORT).show();
							return null;
						}

						imguri = Uri.fromFile(temp);

						filename = FILENAME;
					}
				}
				// Gallery branch: the name is the last path segment. If its lower-case form lacks
				// "jpeg", FILENAME is used, so ".../media/42" gives "42" and then FILENAME.
				if (requestCode == PHOTOZOOM) {

					if (data == null) {
						Toast.makeText(activity, "您没有选择相册图片", Toast.LENGTH_SHORT).show();
						return null;
					}

					imguri = data.getData();
					if (imguri == null)
						return null;

					filename = imguri.getPath().substring(imguri.getPath().lastIndexOf("/") + 1);
					String imgName = filename.toLowerCase(Locale.US);

					Log.i("imguri", imguri.toString());

					if (!imgName.contains(".jpeg") && !imgName.contains("jpeg")) {
						filename = FILENAME;
					}

				}
				if (imguri == null) {
					Toast.makeText(activity, "您没有选择图片", Toast.LENGTH_SHORT).show();
				} else {
					try {
						ContentResolver cr = activity.getContentResolver();
						// The whole image is read into memory so it can be decoded twice, once for
						// its size and once for its pixels.
						InputStream in = cr.openInputStream(Uri.parse(imguri.toString()));
						byte[] mContent = readStream(in);
						Bitmap mBitmap;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						BitmapFactory.decodeByteArray(mContent, 0, mContent.length, options);
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						int w = options.outWidth;
						int h = options.outHeight;
						float hh = 512f;// 这里设置高度为512f
						float ww = 512f;// 这里设置宽度为512f
						int be = 1;// be=1表示不缩放
						// Sample size comes from the longer side over 512. For 4000x3000, 4000/512
						// = 7.8, giving 7. Equal width and height match neither branch and stay at
						// 1.
						if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
							be = (int) (options.outWidth / ww);
						} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
							be = (int) (options.outHeight / hh);
						}
						// Keeps the sample size at least 1.
						if (be <= 0) {
							be = 1;
						}
						options.inSampleSize = be;// 设置缩放比例
						L.e("压缩尺寸到" + be);

						mBitmap = BitmapFactory.decodeByteArray(mContent, 0, mContent.length, options);
						
						// Quality compression runs before rotation, and the rotation reads its tag
						// from the source path, not from the output file.
						mBitmap=compressImage(mBitmap);
						// The orientation tag is read from the taken or picked file itself, before
						// the output file (the taken photo's own path) is written without tags.
						mBitmap=postRotateBitmap(imguri.getPath(),mBitmap);

						File f;
						// The output is written at quality 100 to FILENAME's path. For a camera
						// capture, this overwrites the captured file itself.
						if(!isSDCardAvailable()){
							uploadImgPath=systemDataPath+FILENAME;
							f = new File(uploadImgPath);
							f.createNewFile();
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						}else{
							uploadImgPath=FOLDER_BASE + FOLDER_SDCARD_IMAGE + FILENAME;
							f = new File(uploadImgPath);
							f.createNewFile();
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.flush();
							bos.close();
						}
						
						if (mBitmap != null) {

							// The view is shown, then cleared so it is used once.
							if (imageView != null) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageBitmap(mBitmap);
								imageView = null;
							}
							
							// The map holds the written path, its File and the bitmap that was
							// compressed, rotated and saved.
							HashMap<String, Object> result = new HashMap<String, Object>();
							result.put("filePath", uploadImgPath);
							result.put("file", f);
							result.put("bitmap", mBitmap);
							return result;
						}

					} catch (Exception ex) {
						// Any failure while opening, decoding or writing is logged here, and the
						// method then returns null.
						Log.i("Exception e", ex.toString());

					}
				}
				return null;
			}
		};
		return callback;
	}

	/**
	 * 压缩到400kb
	 */
	public Bitmap compressImage(Bitmap image) {
		// Re-encodes at quality 100, 91, 82 and so on down to 1 until the size in whole KB is at
		// most 400. Because of the integer division, up to 410,623 bytes still passes.
		int targetSize = 400;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// 循环判断如果压缩后图片是否大于400kb,大于继续压缩
		int size = baos.toByteArray().length;
		while (options > 0 && size / 1024 > targetSize) {
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			size = baos.toByteArray().length;
			options -= 9;
			L.e("压缩质量到" + options);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The result keeps the original dimensions but carries the JPEG artifacts of the last
		// quality tried.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	public boolean isSDCardAvailable() {

		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	private void CreatFile() {
		// If the folder cannot be created, mkdirs returning false is ignored.
		File cw = new File(FOLDER_BASE + FOLDER_SDCARD_IMAGE);
		if (!cw.exists()) {
			try {
				cw.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * When the file at the path cannot be read, the orientation is 0 and the bitmap is returned
	 * unchanged. For 90 or 270 degrees the new bitmap has its width and height swapped.
	 */
	public Bitmap postRotateBitmap(String picUri,Bitmap photoViewBitmap){
		int degree=getExifOrientation(picUri);
		Log.i("picUri","Rotate 路径为->"+picUri+"旋转的角度->"+degree);
		if (degree!=0){
			Matrix matrix=new Matrix();
			matrix.postRotate(degree);
			int photoWidth;// bitmap宽高
			int photoHeight;
			photoWidth = photoViewBitmap.getWidth();
			photoHeight = photoViewBitmap.getHeight();
			Bitmap bm = Bitmap.createBitmap(photoViewBitmap, 0, 0, photoWidth, photoHeight, matrix, true);
			return bm;
		}else {
			return photoViewBitmap;
		}
	}
	
	/**
	 * Maps the EXIF rotate-90, rotate-180 and rotate-270 tags to degrees. Every other orientation,
	 * including the mirrored ones, gives 0.
	 */
	private int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.e("test", "Rotate cannot read exif", ex);
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			String model=exif.getAttribute(ExifInterface.TAG_MODEL);
			Log.i("picUri","Rotate:"+orientation+"  model:"+model);
			if (orientation != -1) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			}
		}
		return degree;
	}
}

// Stand-in for Google Play services (com.google.android.gms.common.images): loads the images behind the
// content:// URIs that the Play Games stand-in hands out (player icons, quest icons and banners) as a
// 96x96 picture in one colour worked out from the URI, through the listener on the main looper. Any
// other URI fails: the listener gets no drawable.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.GamesStandIn;

public final class ImageManager {

	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context context;

	private ImageManager(Context context) {
		this.context = context;
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Drawable drawable = null;
				if (GamesStandIn.IMAGE_AUTHORITY.equals(uri.getAuthority())) {
					Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(Color.HSVToColor(new float[] { (uri.hashCode() & 0x7fffffff) % 360, 0.6f, 0.9f }));
					drawable = new BitmapDrawable(context.getResources(), bitmap);
				}
				listener.onImageLoaded(uri, drawable, drawable != null);
			}
		});
	}
}

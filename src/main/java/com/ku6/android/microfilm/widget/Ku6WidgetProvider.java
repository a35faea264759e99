/*
 * When the home-screen widget is asked to update and the network is available, fetches an album
 * list on a background thread, then fills four slots of every listed widget with album titles and
 * click intents. onUpdate stores the shared ImageLoader and the fetched albums in fields before
 * updateAppWidget reads them, so it must run first. Each slot's image is loaded asynchronously,
 * and the widget is pushed again each time a bitmap arrives.
 */
package com.ku6.android.microfilm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.ku6.android.microfilm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FakeBitmapDisplayer;
import com.ralledor.movieplayer.activity.NovaMovieViewActivity;
import com.ralledor.movieplayer.api.Albums;
import com.ralledor.movieplayer.api.WSError;
import com.ralledor.movieplayer.api.impl.Get2Api;
import com.ralledor.movieplayer.moviePlayerApp;
import com.ralledor.movieplayer.util.Network;

public class Ku6WidgetProvider extends AppWidgetProvider {
	/**
	 * The fake displayer draws into no view; the bitmap only reaches the listener, which places it
	 * into the RemoteViews.
	 */
	private static DisplayImageOptions optionsWithFakeDisplayer = new DisplayImageOptions.Builder()
	.displayer(new FakeBitmapDisplayer()).build();
	private ImageLoader imageLoader;

	private Albums mAlbums;

	private Context mContext;

	/**
	 * Parallel to VIDEO_TITLE_ID: index i of both arrays addresses the same slot, and their length
	 * of four is the minimum album count the fetch accepts.
	 */
	private static int[] VIDEO_HOLDER_ID = { R.id.image0, R.id.image1, R.id.image2,
		R.id.image3 };

	private static int[] VIDEO_TITLE_ID = { R.id.text0, R.id.text1, R.id.text2,
		R.id.text3 };

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		// Without a network nothing is fetched or pushed, so widgets keep their previous content.
		if(Network.isNetworkAvailable()){
			mContext = context.getApplicationContext();
			imageLoader = moviePlayerApp.getApplication().getImageLoader();
			new AsyncTask<Void, WSError, Boolean>(){
				/**
				 * link the loaded albums to each Widget's ImageView and TextView
				 */
				public void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// False means the load failed or returned too few albums; every widget is then
					// left untouched.
					if(result){
						int N = appWidgetIds.length;
						for (int i=0; i<N; i++) {
							int appWidgetId = appWidgetIds[i];
							updateAppWidget(context, appWidgetManager, appWidgetId);
						}
					}
				};

				public Boolean doInBackground(Void... params) {
					try {
						String idString = "200390379";
						mAlbums = Get2Api.loadAlbums(idString);
						// For example, three albums is fewer than four, so this returns false and
						// updateAppWidget never reaches albums.get(3).
						if(mAlbums == null || mAlbums.albums == null || mAlbums.albums.size() < VIDEO_HOLDER_ID.length)
							return false;
						else
							return true;
					} catch (WSError e) {
						// A service error yields false rather than propagating out of the
						// background thread.
						return false;
					}
				}
			}.execute();
		}
	}

	private void updateAppWidget(Context context, final AppWidgetManager appWidgetManager,
			final int appWidgetId) {
		// Get the layout for the App Widget and attach an on-click intent
		// to each image
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		for(int i=0;i<VIDEO_HOLDER_ID.length;i++){
			Intent intent = new Intent(context, NovaMovieViewActivity.class);
			intent.putExtra("album", mAlbums.albums.get(i));
			intent.putExtra("invoke_from_widget", true);
			// Request code i keeps the four slot intents separate; with one shared code they would
			// collapse into a single PendingIntent whose extras get overwritten.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(VIDEO_HOLDER_ID[i], pendingIntent);
			views.setTextViewText(VIDEO_TITLE_ID[i], mAlbums.albums.get(i).title);
		}
		ImageSize targetSize = new ImageSize(70, 70); // result Bitmap will be fit to this size
		// Each callback sets one bitmap and re-sends the whole shared RemoteViews, titles and
		// click intents included, so images appear in whatever order they finish loading.
		imageLoader.loadImage(mAlbums.albums.get(0).image, targetSize, optionsWithFakeDisplayer, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				views.setImageViewBitmap(VIDEO_HOLDER_ID[0], loadedImage);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		});
		imageLoader.loadImage(mAlbums.albums.get(1).image, targetSize, optionsWithFakeDisplayer, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				views.setImageViewBitmap(VIDEO_HOLDER_ID[1], loadedImage);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		});
		imageLoader.loadImage(mAlbums.albums.get(2).image, targetSize, optionsWithFakeDisplayer, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				views.setImageViewBitmap(VIDEO_HOLDER_ID[2], loadedImage);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		});
		imageLoader.loadImage(mAlbums.albums.get(3).image, targetSize, optionsWithFakeDisplayer, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				views.setImageViewBitmap(VIDEO_HOLDER_ID[3], loadedImage);
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		});
	}

}

/*
 * Builds the home screen: a poster switcher and a list of up to ten hot films, plus a list of
 * recommended live channels. Live data arrives through fillLive, and film data through a broadcast
 * receiver that is registered in onResume and removed in onStop. Each route sets its own done flag
 * and calls checkIfDataReady. Once both flags are set, that method either shows the scroll view or
 * shows a reload text that restarts only the failed load. Images come from one shared
 * BitmapAsyncLoader: a bitmap returned at once is used directly, otherwise a callback finds the
 * target view by its tag and fills it later.
 */
package com.huawei.itv.ui1209;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.itv.MyApplication;
import com.huawei.itv.bitmap.BitmapAsyncLoader;
import com.huawei.itv.model.CommendChannel;
import com.huawei.itv.model.Film;
import com.huawei.itv.ui1209.custumviews.ItvSwitcher;
import com.huawei.itv.util.ItvDateUtil;
import com.huawei.itv.util.ItvURL;
import com.huawei.itv.view.ItvDetail;
import com.huawei.itv.view.R;
import com.huawei.itv.xml.openapi.XMLHandler;
import com.huawei.itv.xml.services.XMLRecommendChannelHandler;

import java.util.LinkedList;
import java.util.List;

public class Fragment1 extends ItvFragment implements View.OnClickListener,
		View.OnTouchListener, ItvSwitcher.OnScreenSwitchListener {

	/**
	 * Root of the inflated layout; mesureRunnable reads it to re-post itself until the poster has
	 * a width.
	 */
	private View mainView;
	/**
	 * Shown by checkIfDataReady when either source fails; clicking it restarts the failed loads.
	 */
	private TextView reloadText;

	/**
	 * 直播电视 电影点播 头部布局
	 */
	private ImageButton liveHeader;
	private ImageButton dianboHeader;
	/* 三级容器 */
	private Resources res;
	/**
	 * 三级容器中 海报布局
	 */
	private View poster;
	/**
	 * Holds one page per poster, and switcherIndex holds one dot per page; both are filled
	 * together, so dot i belongs to page i.
	 */
	private ItvSwitcher switcher;
	private LinearLayout switcherIndex;
	/**
	 * 三级容器中 直播布局
	 */
	private LinearLayout liveList;
	/**
	 * 三级容器中 电影点播 布局
	 */
	private LinearLayout dianboList;

	/* 数据 */
	/**
	 * 直播推荐
	 */
	XMLRecommendChannelHandler rcHandler;
	/**
	 * 热点影视
	 */
	private LinkedList<Object> hotFilms = new LinkedList<Object>();

	/* 异步加载图片 loader */
	public BitmapAsyncLoader loader = new BitmapAsyncLoader();

	/**
	 * 直播数据加载完成
	 */
	private boolean liveGetData = false;
	/**
	 * 点播数据加载完成
	 */
	private boolean dianboGetData = false;

	/* 自定义分割线-顶部 */
	private Bitmap mainDeviderBitmap;
	/* 自定义分割线-底部 */
	private Bitmap mainHalfDeviderBitmap;


	/* 调整海报的大小,保证屏幕适配 */
	private Runnable mesureRunnable = new Runnable() {
		@Override
		public void run() {
			// Sets the poster height to 0.625 of its width, for example 480 px wide gives 300 px
			// high; until layout gives a width it checks again every 100 ms.
			int width = poster.getWidth();
			int height = poster.getHeight();
			final float HEIGHT_RATIO = 0.625f;
			int fixedHeight = (int) (width * HEIGHT_RATIO);
			if (width > 0 && height != fixedHeight) {
				ViewGroup.LayoutParams params = poster.getLayoutParams();
				params.height = fixedHeight;
				poster.setLayoutParams(params);
			} else if (width == 0) {
				mainView.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Only finds the views, wires the switcher listeners and decodes the two divider bitmaps here;
	 * the lists and posters stay empty until fillLive and the hot-film broadcast supply data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.ui1209_frament_main, null);
		poster = mainView.findViewById(R.id.index_poster);
		switcher = (ItvSwitcher) mainView.findViewById(R.id.poster);
		/* 海报指针 */
		switcherIndex = (LinearLayout) mainView
				.findViewById(R.id.poster_index);

		liveHeader = (ImageButton) mainView.findViewById(R.id.index_live_header);
		liveList = (LinearLayout) mainView.findViewById(R.id.index_live_list);

		dianboHeader = (ImageButton) mainView
				.findViewById(R.id.index_dianbo_header);
		dianboList = (LinearLayout) mainView
				.findViewById(R.id.index_dianbo_list);
		dianboList = (LinearLayout) mainView
				.findViewById(R.id.index_dianbo_list);
		reloadText = (TextView) mainView
				.findViewById(R.id.text_main_fail_reload);

		switcher.setOnScreenSwitchListener(this);
		switcher.setOnClickListener(this);

		// The decoded divider bitmaps are shared by every view that getDeviderView and
		// getHalfDeviderView create, so each divider costs no further decoding.
		res = getActivity().getResources();
		mainDeviderBitmap = BitmapFactory.decodeResource(res,
				R.drawable.ui1209_main_devider);
		mainHalfDeviderBitmap = BitmapFactory.decodeResource(res,
				R.drawable.ui1209_main_devider_bottom_half);

		/* 设置主体的大小 ,屏幕适配 */
		mainView.post(mesureRunnable);

		return mainView;
	}

	/**
	 * Adds one switcher page and one index dot per hot film. When MyApplication.shareItving is
	 * set, a share page with a string tag goes first and opens ActivityShareItvPoster, so film
	 * pages then start at page 1.
	 */
	private void fillPoster() {
		if (MyApplication.shareItving) {
			ImageView shareImg = new ImageView(getActivity());
			shareImg.setTag("快乐升级");
			shareImg.setBackgroundResource(R.drawable.ui1209_pa_poster);

			shareImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ActivityShareItvPoster.class);
					startActivity(intent);
				}
			});

			switcher.addView(shareImg);
			addPosterIndex();
		}

		int count = hotFilms.size();
		for (int i = 0; i < count; i++) {
			final Film f = (Film) hotFilms.get(i);
			ImageView img = new ImageView(getActivity());
			img.setOnClickListener(this);
			img.setTag(f);
			// Picture URLs are tried in the order middle, large, small. The late callback finds
			// the page again with poster.findViewWithTag(f), does nothing when no view matches,
			// and falls back to default1 when the bitmap is null.
			Bitmap bmp = loader.loadDrawable(new BitmapAsyncLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, Object imageUrlTags) {
					ImageView view = (ImageView) poster.findViewWithTag(f);
					if (view != null) {
						if (bitmap != null) {
							view.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						} else {
							view.setBackgroundResource(R.drawable.default1);
						}
					}
				}
			}, new String[] { f.getMiddlePicUrl(), f.getLargePicUrl(),
					f.getSmallPicUrl() });
			// A non-null result means the bitmap was available at once; otherwise the default
			// image shows until the callback replaces it.
			if (bmp == null) {
				img.setBackgroundResource(R.drawable.default1);
			} else {
				img.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			switcher.addView(img);
			addPosterIndex();
		}
		// Marks the first dot as current, matching the switcher's first page.
		setSwitcherIndex(0);
	}

	/**
	 * Creates a dot with padding but no image; setSwitcherIndex gives it its picture.
	 */
	private void addPosterIndex() {
		ImageView imageView = new ImageView(getActivity());
		imageView.setPadding(5, 3, 5, 3);
		switcherIndex.addView(imageView);
	}

	/**
	 * Gives the dot at index the "current" image and every other dot the normal one. For example,
	 * with 3 dots and index 1, dot 1 gets poster_index_2 and dots 0 and 2 get poster_index_1. An
	 * index of 3 or more changes nothing.
	 */
	private void setSwitcherIndex(int index) {
		int indexCount = switcherIndex.getChildCount();
		if (index < indexCount) {
			for (int i = 0; i < indexCount; i++) {
				View v = switcherIndex.getChildAt(i);
				if (v instanceof ImageView) {
					ImageView img = (ImageView) v;
					img.setImageResource(i != index ? R.drawable.ui1209_poster_index_1
							: R.drawable.ui1209_poster_index_2);
				}
			}
		}
	}

	/**
	 * Marks live data as received even when the cast fails; the exception is swallowed and
	 * rcHandler keeps its previous value. checkIfDataReady runs before the rows are built, then
	 * one row is inflated per list entry when the activity is still attached.
	 */
	@Override
	public void fillLive(Object objs) {
		liveGetData = true;
		try {
			rcHandler = (XMLRecommendChannelHandler) objs;
		} catch (Exception e) {
		}
		checkIfDataReady();
		Activity act = getActivity();
		if (act != null && rcHandler != null) {
			List<Object> list = rcHandler.getList();
			LayoutInflater inflater = act.getLayoutInflater();
			int count = list.size();
			for (int i = 0; i < count; i++) {
				Object obj = list.get(i);
				CommendChannel cChannel = null;
				if (obj instanceof CommendChannel) {
					cChannel = (CommendChannel) obj;
				}
				final LinearLayout liveItem = (LinearLayout) inflater.inflate(
						R.layout.ui1209_index_live_item, null);
				liveItem.setOnClickListener(this);
				liveItem.setTag(cChannel);
				TextView from = (TextView) liveItem
						.findViewById(R.id.index_live_time_from);
				TextView to = (TextView) liveItem
						.findViewById(R.id.index_live_time_to);
				TextView channel = (TextView) liveItem
						.findViewById(R.id.index_live_channel);
				TextView program = (TextView) liveItem
						.findViewById(R.id.index_live_name);
				ImageView cLogo = (ImageView) liveItem
						.findViewById(R.id.index_live_channel_logo);

				// The logo is sized from the app-wide width, a quarter wide and an eighth high;
				// for example, a width of 480 gives 120 by 60.
				ViewGroup.LayoutParams params = cLogo.getLayoutParams();
				params.width = MyApplication.WIDTH / 4;
				params.height = MyApplication.WIDTH / 8;
				cLogo.setLayoutParams(params);

				String timeFrom = ItvDateUtil.formatTime(cChannel
						.getProgramStartTime());
				String timeTo = ItvDateUtil.formatTime(cChannel
						.getProgramEndTime());
				channel.setText(cChannel.getChanneName());
				program.setText(cChannel.getProgramName());
				from.setText(timeFrom);
				to.setText(timeTo);

				// The same array object is set as the logo's tag and passed to the loader.
				// findViewWithTag compares with equals, which for arrays means identity, so the
				// callback only finds this logo if it is handed this array back.
				String[] imageUrl = new String[] { ItvURL.CHANNEL_LOGO_PATH()
						+ cChannel.getChannelId() + ".jpg" };
				cLogo.setTag(imageUrl);
				Bitmap bitmap = loader .loadDrawable(new BitmapAsyncLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, Object imageUrlTags) {
						ImageView imageViewByTag = (ImageView) liveItem
								.findViewWithTag(imageUrlTags);
						// Unlike the film images, a failed logo load leaves the logo without a
						// background, with no default image.
						if (imageViewByTag != null && !(bitmap == null)) {
							imageViewByTag .setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}
				}, imageUrl);

				if (bitmap != null) {
					cLogo.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

				liveList.addView(liveItem);

				// A row needs both a start and an end time. A row that has them gets a full
				// divider after it, or a one-pixel black line if it is the last entry. A row that
				// lacks either is hidden and gets no divider.
				if (timeFrom != null && timeFrom.length() >= 1 && timeTo != null
						&& timeTo.length() >= 1) {
					if (i < count - 1) {
						liveList.addView(getDeviderView());
					} else {
						liveList.addView(getOnPixBlackDevider());
					}
				} else {
					liveItem.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Fills the film list: a half divider on top, then one row per hot film with a full divider
	 * between rows but none after the last. Each row takes clicks through onClick and touches
	 * through onTouch.
	 */
	private void fillDianbo() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		int count = hotFilms.size();
		dianboList.addView(getHalfDeviderView());
		for (int i = 0; i < count; i++) {
			final Film film = (Film) hotFilms.get(i);
			String name = film.getName();
			String director = film.getDirect();
			String actor = film.getActor();
			String viewTimes = film.getViews();

			final FrameLayout filmItem = (FrameLayout) inflater.inflate(
					R.layout.ui1209_film_item, null);
			filmItem.setOnClickListener(this);
			filmItem.setOnTouchListener(this);
			filmItem.setTag(film);
			TextView nameView = (TextView) filmItem
					.findViewById(R.id.txtview_filmName);
			TextView directorView = (TextView) filmItem
					.findViewById(R.id.txtview_director);
			TextView actorView = (TextView) filmItem
					.findViewById(R.id.txtview_actor);
			TextView viewTimesView = (TextView) filmItem
					.findViewById(R.id.txtview_view_times);
			/**
			 * LOGO 填充
			 */
			String[] imageUrl = new String[] { film.getSmallPicUrl(),
					film.getMiddlePicUrl(), film.getLargePicUrl() };
			ImageView filmLogo = (ImageView) filmItem
					.findViewById(R.id.filmLogo);
			filmLogo.setTag(imageUrl);
			/* 设置图片 */
			Bitmap bitmap = loader.loadDrawable(new BitmapAsyncLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, Object imageUrlTags) {
					ImageView imageViewByTag = (ImageView) filmItem
							.findViewWithTag(imageUrlTags);
					if (imageViewByTag != null) {
						if (bitmap != null) {
							imageViewByTag.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						} else {
							imageViewByTag
									.setBackgroundResource(R.drawable.default1);
						}
					}
				}
			}, imageUrl);

			if (bitmap != null) {
				filmLogo.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				filmLogo.setBackgroundResource(R.drawable.default1);
			}

			// Text is appended after whatever the layout already puts in each view, and the + ""
			// turns a null field into the text "null".
			nameView.append(name + "");
			directorView.append(director + "");
			actorView.append(actor + "");
			viewTimesView.append(viewTimes + "");

			dianboList.addView(filmItem);

			if (i < count - 1) {
				dianboList.addView(getDeviderView());
			}

		}
	}

	/**
	 * Registers on every resume, and onStop unregisters, so the receiver is only active between
	 * the two.
	 */
	@Override
	public void onResume() {

		IntentFilter intentFilter = new IntentFilter(
				"com.huawei.itv.ACTION_HOT_FILM_LOAD");
		getActivity().registerReceiver(hotFilmReceiver, intentFilter);
		super.onResume();
	}

	/**
	 * Handles the hot-film broadcast only while no films are held; once the list is non-empty,
	 * later broadcasts are ignored.
	 */
	private BroadcastReceiver hotFilmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (hotFilms.size() > 0) {

			} else {
				List<Object> list = ActivityItvMain.HOT_FILM_TASK.getData();
				// Copies at most the first ten items; for example, 25 loaded items give 10 films.
				for (int i = 0; i < list.size() && i < 10; i++) {
					hotFilms.add(list.get(i));
				}
				// A failed load only ends the wait; the poster and list fill once, from a load that
				// brought films. The guard is cleared again only by the reload click.
				if (!dianboGetData) {
					dianboGetData = true;
					checkIfDataReady();
					if (hotFilms.size() > 0) {
						fillPoster();
						fillDianbo();
					}
				}
			}
		}
	};

	/**
	 * unregisterReceiver throws when the receiver is not registered; that exception is swallowed
	 * here so the stop continues.
	 */
	@Override
	public void onStop() {
		try {
			getActivity().unregisterReceiver(hotFilmReceiver);
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Full divider, 7 px high and as wide as its parent; getHalfDeviderView makes a 4 px one and
	 * getOnPixBlackDevider a 1 px black line.
	 */
	private View getDeviderView() {
		ImageView img = new ImageView(getActivity());
		img.setBackgroundDrawable(new BitmapDrawable(mainDeviderBitmap));
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 7));
		return img;
	}

	private View getHalfDeviderView() {
		ImageView img = new ImageView(getActivity());
		img.setBackgroundDrawable(new BitmapDrawable(mainHalfDeviderBitmap));
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 4));
		return img;
	}

	private View getOnPixBlackDevider() {
		ImageView img = new ImageView(getActivity());
		img.setBackgroundColor(Color.BLACK);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		return img;
	}

	/**
	 * Never consumes the back key; this screen has no inner levels to go back through.
	 */
	@Override
	public boolean onKeyBack(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Views tagged with a Film, meaning poster pages and film rows, open ItvDetail directly.
	 * Otherwise, if v is the view the switcher finds by v's tag, the switcher's current screen
	 * picks an entry of hotFilms, but only when that index is within range. The CommendChannel
	 * check below is separate and opens the channel screen for live rows.
	 */
	@Override
	public void onClick(View v) {
		Film film = null;
		Object tag = v.getTag();
		if (tag != null && tag instanceof Film) {
			film = (Film) tag;
		} else {
			if (v != null && v.equals(switcher.findViewWithTag(tag))) {
				int index = switcher.getCurrentScreen();
				if (index < hotFilms.size()) {
					Object item = hotFilms.get(index);
					if (item instanceof Film) {
						film = (Film) item;
					}
				}
			}
		}

		if (film != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ItvDetail.class);
			intent.putExtra("film", film);
			getActivity().startActivity(intent);
		}

		if (tag != null && tag instanceof CommendChannel) {
			CommendChannel cChannel = (CommendChannel) tag;
			Activity act = getActivity();
			Intent intent = new Intent(act, ActivityChannelRecommend.class);
			intent.putExtra("ExtraName_CommendChannel", cChannel);
			act.startActivity(intent);
		}

	}

	/**
	 * Only film rows, by their frame id, react here: down and move tint the row background with a
	 * translucent colour, and any other action clears it. Returning false lets the click still
	 * reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v != null) {
			if (v.getId() == R.id.main_hot_film_item_frame) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.main_live_item_bg).setBackgroundColor(
							0x3BF05D2A);
				} else {
					v.findViewById(R.id.main_live_item_bg).setBackgroundColor(
							Color.TRANSPARENT);
				}
			}
		}
		return false;
	}

	@Override
	public void onSwitchEnd(int screen) {

	}

	/**
	 * Keeps the highlighted dot in step with the page the switcher lands on.
	 */
	@Override
	public void onScreenSwitched(int from, int screen) {
		setSwitcherIndex(screen);
	}

	/**
	 * Waits until both done flags are set. It then fails when there are no films or rcHandler is
	 * not a usable handler. The reload click clears only the flag of each failed source and
	 * resumes that source's task. For example, if films loaded but live data failed, only CR_TASK
	 * reloads, and fillLive calls back here once it returns.
	 */
	private void checkIfDataReady() {
		Activity act = getActivity();
		if (act != null) {
			// These views are looked up in the activity, not in mainView, because the scroll and
			// progress views belong to the activity layout.
			final View scroll = act.findViewById(R.id.main_scroll);
			final View progress = act.findViewById(R.id.main_progress);
			if (liveGetData && dianboGetData) {
				if (hotFilms.size() <= 0 || !XMLHandler.isAvailableXMLHandler(rcHandler)) {
					progress.setVisibility(View.GONE);
					reloadText.setVisibility(View.VISIBLE);
					reloadText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							progress.setVisibility(View.VISIBLE);
							reloadText.setVisibility(View.GONE);
							if (hotFilms.size() < 1) {
								dianboGetData = false;
								ActivityItvMain.HOT_FILM_TASK.continueLoad();
							}
							if (!XMLHandler.isAvailableXMLHandler(rcHandler)) {
								liveGetData = false;
								ActivityItvMain.CR_TASK.continueLoad();
							}
						}
					});
				} else {
					// Both sources succeeded, so the content is shown and the progress and reload
					// views are hidden.
					scroll.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					reloadText.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onExit() {
		super.onExit();
	}

}

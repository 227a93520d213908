/*
 * Hosts a score viewer and player built on a native-backed GL view. It turns menu items, dialogs,
 * touches and seek-bar moves into integer and string codes sent through mGLView and the
 * AudioPlayer. Dialogs open as fragments that target this one, and their listener callbacks write
 * the chosen values into both the persisted SaveState and the view. The fragment is retained
 * across configuration changes, so state, the player and the static fields outlive the views, and
 * native setup runs once, guarded by Native.isInitialized. The seek bar selects a measure when
 * idle and shows time in tenths of a second while playing, and updateInterface re-syncs it, the
 * menu and the action bar after each change.
 */
package org.android.TEView;

import android.app.Activity;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import org.belriren.core.AudioPlayer;
import org.belriren.core.FileChooser;
import org.belriren.core.Native;
import org.belriren.core.RecentFileChooser;
import org.belriren.core.Score;
import org.belriren.core.custom.InformationModel;
import org.belriren.core.custom.InstrumentModel;
import org.belriren.core.custom.OptionsModel;
import org.belriren.core.custom.PrintModuleModel;
import org.belriren.core.custom.PrintOptionsModel;
import org.belriren.core.fragments.GenericListFragment;
import org.belriren.core.fragments.HelpFragment;
import org.belriren.core.fragments.InformationFragment;
import org.belriren.core.fragments.InstrumentsFragment;
import org.belriren.core.fragments.MessageBoxFragment;
import org.belriren.core.fragments.OptionsFragment;
import org.belriren.core.fragments.PrintOptionsFragment;
import org.belriren.core.util.FileUtils;
import org.belriren.core.util.SaveState;
import org.belriren.custom.CompatibilityUtil;
import org.belriren.custom.util.Constants;

public class TEFviewFragment extends Fragment
 implements
  InstrumentsFragment.OnInstrumentChangedListener,
  AudioPlayer.OnPlaybackChangedListener,
  View.OnTouchListener,
  CBelriRenView.OnTefDataChangedListener,
  OptionsFragment.OnOptionsChangedListener,
  PrintOptionsFragment.OnPrintOptionsChangedListener,
  GenericListFragment.OnListChangedListener,
  RecentFileChooser.OnRecentFileChanged,
  MessageBoxFragment.YesNoListener,
  HelpFragment.OnHelpChangedListener,
  View.OnClickListener {

	private final static String TAG = "TEFview";

	/**
	 * Copied into CompatibilityUtil.bTEFpad in onCreate.
	 */
	private final static boolean TEFPAD = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_CODE, so
	 * share results fall through to the superclass.
	 */
	private static final int REQUEST_CODE = 6384;
	private static final int REQUEST_SHARE_DATA = 6484;
	
	/**
	 * Persisted settings plus live mode flags (playing, pausing, printing, waiting); built and
	 * filled from preferences in onCreate, then kept alive with the retained instance.
	 */
	private SaveState state = null;

	private CBelriRenView mGLView;
	private View mCustomView;
	private AudioPlayer mPlayer;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	private ImageView mPauseButton;

	private SeekBar progressMain;

	/**
	 * True while a touch that began on a positive ID_ONCLICK result is in progress; drags then
	 * send ID_ONMOVE and long presses select. Cleared on ACTION_UP.
	 */
	private boolean bSelecting;
	/**
	 * Anchor of the last accepted move; it moves only when a move is acted on, so small drags add
	 * up until they pass a threshold.
	 */
	private float mPreviousX;
	private float mPreviousY;

	/**
	 * Absolute cache directory path; files chosen elsewhere are copied here, and paths starting
	 * with it are shared through the content provider.
	 */
	static String cacheDir;

	/**
	 * Player position captured before a live change that needs a restart; 0 means no restart.
	 */
	static int currentTime;
	/**
	 * Screen scale saved on entering print preview and restored on leaving it.
	 */
	static int currentScale;
	/**
	 * Zero-based measure last reported by ID_PLAYEDMEASURE during playback; shown plus one in the
	 * subtitle.
	 */
	static int currentMeasure;
	/**
	 * Number of entries in the last ABC or zip tune list, shown in the list title.
	 */
	static int sTunes;


	@Override
	public void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	
	@Override
	public void onDestroy() {
		if(state.isPlaying)
			mPlayer.mstop(false);
		state.savePreferences(getActivity());	
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// An intent path is consumed once and cleared below. Before native setup it is only
		// recorded and passed with ID_REVERT. After setup, playback stops and any print preview is
		// left, restoring the screen scale, before openFilename loads it.
		if (Native.intentPath != null) {
			if (Native.isInitialized == 0) {
				state.setTefPath(Native.intentPath);
				mGLView.SetTEString(Score.ID_REVERT, Native.intentPath);
			} else {
				boolean bPlaying = mPlayer.isPlaying();
				if (bPlaying)
					mPlayer.mstop(true);
				if (state.isPrinting) {
					state.scale = currentScale;
					mGLView.SetInteger(Score.ID_SETSCALEFACTOR, currentScale);
					state.isPrinting = mGLView.SendMessage(Score.ID_APERCU, 0) > 0;
					updateInterface(7);
				}
				openFilename(Native.intentPath);

			}
			Native.intentPath = null;
		} else if (state.tefPath != null && Native.isInitialized == 0) {
			mGLView.SetTEString(Score.ID_REVERT, state.tefPath);
		}
		
		// The language string is pushed on every resume, so a locale change reaches the engine.
		mGLView.SetTEString(Score.ID_SETLANGUAGE,getString(R.string.language));
		
		mGLView.onResume();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CompatibilityUtil.bTEFpad = TEFPAD;
		Constants.appVersion = "6.6";
		
		// Preferences are loaded only when state is absent, and currentScale starts from the saved
		// scale.
		if (state == null) {
			state = new SaveState();
			state.restorePreferences(this.getActivity());
			currentScale = state.scale;
		}
		
		state.isPrinting = false;// always starts when false
		
		cacheDir = FileUtils.myGetCacheDir(getActivity()).getAbsolutePath();
		
		
		setHasOptionsMenu(true);

		
		// Keeps this instance, its player and state across configuration changes, while
		// onCreateView rebuilds the views each time.
		setRetainInstance(true);

		mGestureDetector = new GestureDetector(this.getActivity(), new MyGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(getActivity(),
				new MyScaleListener());

		mPlayer = new AudioPlayer(this.getActivity(), cacheDir);
		mPlayer.setOnPlaybackChangedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.teview_main, container, false);

		// Only on releases newer than UPSIDE_DOWN_CAKE is the main layout padded by the system-bar
		// insets. The insets are returned unconsumed, so child views still receive them.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, windowInsets) -> {
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

				// Optionnel: Log pour confirmer les paddings obtenus
				Log.d("TEViewFragment", "Insets Barres Syst\u00e8me: Gauche=" + insets.left + ", Haut=" + insets.top + ", Droite=" + insets.right + ", Bas=" + insets.bottom);

				// Appliquer les paddings au layout principal de CE FRAGMENT.
				// Cela décalera le contenu principal (donc aussi GLSurfaceView)
				// pour qu'il ne soit pas masqué par les barres système.
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

				return windowInsets;
			});
		}

		// AJOUTER LE MENU CUSTOM DE LA BARRE D'ACTION
		ActionBar actionBar = this.getActivity().getActionBar();
		// The title and subtitle of this custom action-bar view are filled by updateActionBar, and
		// tapping either reaches onClick.
		mCustomView = LayoutInflater.from(this.getActivity())
                .inflate(R.layout.custom_action_view, null);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        mCustomView.findViewById(R.id.title_ab).setOnClickListener(this);
        mCustomView.findViewById(R.id.subTitle_ab).setOnClickListener(this);

		mGLView = mainView.findViewById(R.id.ctableditview);
		mGLView.setOnTefDataChangedListener(this);
		mGLView.setOnTouchListener(this);
        mGLView.setCacheDir(cacheDir);        
		// launches == 0 tells the view this is the first run.
		mGLView.init(this.getActivity(), state.launches == 0);



		ImageButton hb = mainView.findViewById(R.id.helpbutton);
		hb.setOnClickListener(this);
		
		mPauseButton = mainView.findViewById(R.id.pauseButton);
		mPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayer.mpause(true);

			}
		});

		// mPauseShown is static, so the button keeps its visibility when the view is rebuilt.
		mPauseButton.setVisibility(mPauseShown);

		progressMain = mainView.findViewById(R.id.main_progress);
		mPlayer.setSeekBar(progressMain);
		// 0x07 refreshes the action bar, the menu and the seek-bar visibility once the views
		// exist.
		this.updateInterface(0x07);


		progressMain.bringToFront();

		// Keys received while the seek bar holds focus are passed to the activity's key handlers.
		progressMain.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					return getActivity().onKeyUp(keyCode, event);
				} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return getActivity().onKeyDown(keyCode, event);
				}
				return false;
			}
		});

		progressMain.setOnSeekBarChangeListener(new
                                                        SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar p) {
				if (TEFviewFragment.this.state.isPlaying) {
					mPlayer.mpause(false);
				} else {
					p.getProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar p) {
				if (TEFviewFragment.this.state.isPlaying) {
					mPlayer.mpause(false);
				}

			}

			@Override
			public void onProgressChanged(SeekBar p, int progress,
					boolean fromUser) {

				// While playing, progress is time in tenths of a second, and the player position
				// is 100 times that, so user drags seek to progress * 100. While idle, progress is
				// a zero-based measure index.
				if (TEFviewFragment.this.state.isPlaying) {

					if (fromUser) {
						mPlayer.seekToPosition(progress * 100);
					} else {
						currentMeasure = mGLView.SendMessage(Score.ID_PLAYEDMEASURE, progress);

						// Progress 0 marks a new run, so the total length is taken from the bar's
						// max.
						if (progress == 0) {
							TEFviewFragment.this.state.secondsToPlay = p
									.getMax();
							updateActionBar();
						}
						// The subtitle refreshes only when the value enters a new block of ten,
						// once a second. From 49 to 57, 4 differs from 5, so currentSecond becomes
						// 57 and the bar redraws.
						if (progress / 10 != TEFviewFragment.this.state.currentSecond / 10) {
							TEFviewFragment.this.state.currentSecond = progress;
							updateActionBar();
						}

					}
				} else {
					if (fromUser) {
						// Idle drags move the first displayed measure and the play position
						// together.
						TEFviewFragment.this.state.setDebMeasure(progress);
						mGLView.SetInteger(Score.ID_CURRENT_POSITION, progress);
					}
				}

			}
		});

		return mainView;

	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Preferences are written here as well as in onDestroy, because the process can be killed
		// after this call without reaching onDestroy.
		state.savePreferences(this.getActivity());
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (this.state == null)
			return;

		// Three menus exist: actionmenu2 while playing, actionmenu3 in print preview, actionmenu
		// otherwise. onPrepareOptionsMenu addresses their items by position.
		if (this.state.isPlaying)
			inflater.inflate(R.menu.actionmenu2, menu);
		else if (this.state.isPrinting)
			inflater.inflate(R.menu.actionmenu3, menu);
		else {
			inflater.inflate(R.menu.actionmenu, menu);
		}
	}

	/**
	 * Holds the pause button's View visibility, passed unchanged to setVisibility.
	 */
	static int mPauseShown = View.INVISIBLE;
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// if Activity Created, обновляем иконки ... если надо
		if (this.state != null) {
			// In the playing menu, item 0 is the stop or resume action and item 1 is repeat.
			if (this.state.isPlaying) {
				if (this.state.isPausing) {
					MenuItem mi = menu.getItem(0);
					mi.setIcon(R.drawable.resume);
					mPauseButton.setImageResource(R.drawable.resume);
					Toast.makeText(this.getActivity(),
							this.getActivity().getString(R.string.pause_string), Toast.LENGTH_LONG).show();
				} else {
					MenuItem mi = menu.getItem(0);
					mi.setIcon(R.drawable.stop32);
					mPauseButton.setImageResource(R.drawable.pause32);
					// Resuming hides the on-screen pause button if a tap had shown it.
					if (mPauseShown == View.VISIBLE) {
						mPauseShown = View.INVISIBLE;
						mPauseButton.setVisibility(View.INVISIBLE);
					}
					
				}

				if (this.state.isRepeating) {
					MenuItem mi = menu.getItem(1);
					mi.setIcon(R.drawable.repeaton);

				} else {
					MenuItem mi = menu.getItem(1);
					mi.setIcon(R.drawable.repeatoff);
				}

			} else if (!this.state.isPrinting) {
				MenuItem mi = menu.getItem(0);
				mi.setIcon(R.drawable.play32);
				
			}

		}

	}

	/**
	 * Playback cycles through three states. A paused player resumes. A playing one sends
	 * currentMeasure with 993, records measure 1000 as start and stops. An idle one starts only if 400
	 * reports at least one checked track.
	 */
	private void ChangePlayback() {
		if (mPlayer.isPausing()) {
			mPlayer.mpause(true);
		} else if (mPlayer.isPlaying()) {
			// Stopping writes the last played measure as the position and reads back the first
			// measure, so the idle view and seek bar resume where playback ended.
			mGLView.SetInteger(Score.ID_CURRENT_POSITION, currentMeasure);
			state.debMeasure = mGLView.GetInteger(Score.ID_DEBMEASURE);

			mPlayer.mstop(true);
		} else {
			// ID_PLAY returns the number of tracks that will sound. With none, nothing starts and
			// the screen-on flag is not set.
			int nChecked = mGLView.SendMessage(Score.ID_PLAY, 0);

			if (nChecked > 0) {
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mPlayer.mplay();
			}
		}
		
	}

	public void injectCharacter(int character) {

		// 0x20 toggles playback; every other code is an edit command.
		if (character == 0x20) {
			ChangePlayback();
		}

		else {
			// Codes of 0x1000 and above carry a count in their upper part: 0x2041 gives height 2
			// and code 0x41. Smaller or negative codes keep their value with height 0.
			int height = character / 0x1000;
			if (height > 0) {
				character &= 0xFF;
			} else {
				height = 0;
			}
			// The code is offset by ID_EDIT_COMMAND and sent with height as its argument.
			character += Score.ID_EDIT_COMMAND;

			mGLView.SendMessage(character, height);
			// Below 0x1008 the command can move the first displayed measure, so it is reread, and
			// the seek bar refreshes only when it changed.
			if (character < 0x1008) {// values : 0,1,2,3,4,5,6,7

				int meas = mGLView.GetInteger(Score.ID_DEBMEASURE);
				if (state.debMeasure != meas) {
					state.setDebMeasure(meas);
					updateInterface(0);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String itemTitle = (String) item.getTitle();

		int itemId = item.getItemId();
		if (itemId == R.id.tracks) {

			doInstrumentsPopup(itemTitle);
		} else if (itemId == R.id.settings) {
			if (state.isPrinting) {
				doPrintOptionsPopup(itemTitle);
				
			} else {
				doOptionsPopup(itemTitle);
			}

		} else if (itemId == R.id.tobegin) {
			mPlayer.seekToPosition(0);

		} else if (itemId == R.id.songTitle) {
			doInfoPopup(itemTitle);

		} else if (itemId == R.id.open) {
			doRecentFilesPopup();
			
		} else if (itemId == android.R.id.home) {
			// Home and preview both toggle print preview. Leaving it restores the screen scale
			// kept in currentScale; entering saves the current scale first, since pinching in
			// preview changes state.scale. ID_APERCU returns a positive value when preview is now
			// on.
			if (state.isPrinting) {
				state.scale = TEFviewFragment.currentScale;
				mGLView.SetInteger(Score.ID_SETSCALEFACTOR, state.scale);

				
			} else {
				TEFviewFragment.currentScale = state.scale;
			}
			state.isPrinting = mGLView.SendMessage(Score.ID_APERCU, 0) > 0;
			updateInterface(0x7);
		} else if (itemId == R.id.preview) {
			if (state.isPrinting) {
				state.scale = TEFviewFragment.currentScale;
				mGLView.SetInteger(Score.ID_SETSCALEFACTOR, state.scale);

				
			} else {
				TEFviewFragment.currentScale = state.scale;
			}
			state.isPrinting = mGLView.SendMessage(Score.ID_APERCU, 0) > 0;
			updateInterface(0x7);
		} else if (itemId == R.id.share) {

			// A nonzero ID_PRINT result means a PDF was produced, whose name is then read with
			// ID_GETPDF.
			int result = mGLView.SendMessage(Score.ID_PRINT, 0);
			if (result != 0) {
				sendEmail(1, "", false);
			}
		} else if (itemId == R.id.openpdf) {
			int result = mGLView.SendMessage(Score.ID_PRINT, 0);
			if (result != 0) {
				// The PDF is served through the app's content provider URI with a read grant for
				// the viewing app.
				Uri uri = Uri
						.parse("content://org.android.TEView.provider/"
								+ FileUtils
										.escapeURIPathParam(mGLView.GetTEString(Score.ID_GETPDF)));

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/pdf");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				try {
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(),
									"No application available to view PDF",
									Toast.LENGTH_LONG).show();
				}

			}
		} else if (itemId == R.id.repeat) {
			// onPlaybackChanged is called directly to redraw the menu icons for the new repeat
			// state.
			this.state.setIsRepeating();
			mPlayer.setShouldRepeat(state.isRepeating);
			onPlaybackChanged(0);
		} else if (itemId == R.id.play) {
			ChangePlayback();
		} else {
			Toast.makeText(this.getActivity(), "MenuItem:: " + itemTitle + " selected.", Toast.LENGTH_SHORT).show();

		}

		return true;

	}


	private void doHelpPopup(String itemTitle) {
		FragmentManager fm = getFragmentManager();
		
		HelpFragment hf = new HelpFragment(); 
		Bundle args = new Bundle();
		args.putInt("aboutResID", R.string.abouturl);
		args.putInt("helpResID",R.string.helpurl);
		hf.setArguments(args);
		hf.setTargetFragment(this, 0);
		hf.show(fm, "help");
	}


	private void doInstrumentsPopup(String itemTitle) {

		FragmentManager fm = getFragmentManager();

		// The list is rebuilt from the engine on each opening, so it mirrors the engine's current
		// tracks.
		state.instruments.clear();

		int i, nInstruments, volume,index;

		String name;

		nInstruments = mGLView.GetInteger(Score.ID_INSTRUMENTS);
		Constants.midiP = getResources().getStringArray(R.array.GMIDI_array);
		for (i = 0; i < nInstruments; i += 1) {
			name = mGLView.GetTEString(Score.ID_INSTRUMENTNAME + i);
			volume = mGLView.GetInteger(Score.ID_INSTRUMENTVOLUME + i);
			// MIDI programs outside 0..127 are treated as 0 before indexing midiP.
			index = mGLView.GetInteger(Score.ID_INSTRUMENTMIDI + i);
			if(index < 0 || index > 127)
				index = 0;
			InstrumentModel im = new InstrumentModel(name, Constants.midiP[index], volume,
					((mGLView.GetInteger(Score.ID_INSTRUMENTOUTPUT + i)) & 1) == 1, index);
			state.instruments.add(im);

		}

		InstrumentsFragment InstrumentsDialog = new InstrumentsFragment();

		InstrumentsDialog.setTransposing(state.transposing);
		InstrumentsDialog.setInstruments(state.instruments);

		InstrumentsDialog.setTargetFragment(this, 0);
		InstrumentsDialog.setSelected(mGLView.GetInteger(Score.ID_SETINSTRUMENT2));
		InstrumentsDialog.show(fm, "instruments");

	}

	@Override
	public void onInstrumentChanged(int selector, int index, Object value) {

		// currentTime stays 0 unless playing with a selector below 5, so selection changes and
		// idle edits never restart the player.
		currentTime = 0;
		InstrumentModel im = state.instruments.get(index);

		if (state.isPlaying && selector < 5) {
			currentTime = mPlayer.getPosition();
		}
		if (selector == 1) {
			im.volume = (Integer) value;
			// Per-track codes are base + track, with the same bases read in doInstrumentsPopup.
			mGLView.SetInteger(Score.ID_INSTRUMENTVOLUME + index, (Integer) value);

		} else if (selector == 2) {// mute
			mGLView.SetInteger(Score.ID_INSTRUMENTOUTPUT + index, 1);

		} else if (selector == 3) {// instrument
			im.midiInstrument = (Integer) value;

			mGLView.SetInteger(Score.ID_INSTRUMENTMIDI + index, (Integer) value);

		} else if (selector == 4) {// transposing
			// transposing holds the shift plus 12: the stored 12 is sent as 0, and 14 sends +2.
			state.transposing = (Integer) value;
			mGLView.SetInteger(Score.ID_TRANSPOSE, state.transposing - 12);
		} else if (selector == 5) { // selected
			mGLView.SetInteger(Score.ID_SETINSTRUMENT2, index);
		}
		// The restart applies the change through ID_PLAY, seeks back to the saved position and
		// recomputes secondsToPlay. A saved position of exactly 0 skips it.
		if (currentTime > 0) {
			int nChecked = mGLView.SendMessage(Score.ID_PLAY, 0);
			if (nChecked > 0) {
				mPlayer.mplay();
				mPlayer.seekToPosition(currentTime);
				state.secondsToPlay = mPlayer.getDuration() / 100;// progress values in 1/10 sec.
			}
		}
	}

	private void doOptionsPopup(String itemTitle) {
		FragmentManager fm = getFragmentManager();
		Constants.tuning = getResources().getStringArray(R.array.Tunings_array);

		if (state.options == null) {
			state.options = new OptionsModel();
		}
		state.options.measureWidth = mGLView.GetInteger(Score.ID_SCALEVIEW);
		state.options.display = mGLView.GetInteger(Score.ID_SYSTEMS);
		state.options.tabStems = mGLView.GetInteger(Score.ID_TABSTEMS);
		state.options.screenmode = mGLView.GetInteger(Score.ID_SCREENMODE);

		// The model keeps speed 20 lower than the engine: an engine value of 100 shows as 80, and
		// every write adds the 20 back.
		state.options.speed = mGLView.GetInteger(Score.ID_SPEED) - 20;
		state.options.metronome = mGLView.GetInteger(Score.ID_METRONOME);
		state.options.countdown = mGLView.GetInteger(Score.ID_METROBEATS) == 1;

		state.options.tablaNoteOnOff = mGLView.GetInteger(Score.ID_TABLANOTE) == 1;

		state.options.backgroundColor = mGLView.GetInteger(Score.ID_SETBGCOLOR);
		state.options.foregroundColor = mGLView.GetInteger(Score.ID_SETFGCOLOR);

		OptionsFragment OptionsDialog = new OptionsFragment();
		OptionsDialog.setOptions(state.options);
		OptionsDialog.setTargetFragment(this, 0);

		OptionsDialog.show(fm, "options");

	}

	@Override
	public void onOptionsChanged(String who) {

		currentTime = 0;
		if (who.equals("measures")) {
			mGLView.SetInteger(Score.ID_SCALEVIEW, state.options.measureWidth);

		} else if (who.equals("notation")) {
			mGLView.SetInteger(Score.ID_SYSTEMS, state.options.display);

		} else if (who.equals("stems")) {
			mGLView.SetInteger(Score.ID_TABSTEMS, state.options.tabStems);

		} else if (who.equals("tempo")) {
			if (state.isPlaying) {
				currentTime = mPlayer.getPosition();
				// The position is rescaled by old speed over new speed before the new speed is
				// written, so this must stay ahead of SetInteger(Score.ID_SPEED). For example, 10000 at 100
				// slowed to 50 becomes 10000 * 100 / 50 = 20000.
				currentTime = (currentTime * mGLView.GetInteger(Score.ID_SPEED))
						/ (state.options.speed + 20);

			}

			mGLView.SetInteger(Score.ID_SPEED, state.options.speed + 20);

		} else if (who.equals("metronome")) {
			if (state.isPlaying) {
				currentTime = mPlayer.getPosition();
			}
			mGLView.SetInteger(Score.ID_METRONOME, state.options.metronome);

		} else if (who.equals("countdown")) {
			mGLView.SetInteger(Score.ID_METROBEATS, (state.options.countdown) ? 1 : 0);

		} else if (who.equals("showprogress")) {
			progressMain
					.setVisibility((state.options.showProgressBar) ? View.VISIBLE
							: View.INVISIBLE);

		} else if (who.equals("tuning")) {
			mGLView.SetInteger(Score.ID_PREFERREDTUNING, state.options.tuning);

		} else if (who.equals("tablanoteon")) {  
			mGLView.SetInteger(Score.ID_TABLANOTE, (state.options.tablaNoteOnOff) ? 1 : 0);

		} else if (who.equals("notenames")) {
			mGLView.SetInteger(Score.ID_SETNOTENAMES, state.options.language);
			// iLanguage is the language index times 12, so index 2 gives 24.
			Constants.iLanguage = state.options.language * 12;

		} else if (who.equals("screenmode")) {
			mGLView.SetInteger(Score.ID_SCREENMODE, state.options.screenmode);
			String sm;
			switch (state.options.screenmode) {
			case 0:
				sm = getString(R.string.options_screenmode_auto);
				break;
			case 1:
				sm = getString(R.string.options_screenmode_page);
				break;
			case 2:
			default:
				sm = getString(R.string.options_screenmode_rows);
				break;
			}
			Toast.makeText(this.getActivity(), sm, Toast.LENGTH_SHORT).show();

		} else if (who.equals("default")) {
			// default sets the scale to the density times 100 (2.0 gives 200) and then asks the
			// engine for its defaults.
			state.scale = (int) (CompatibilityUtil.density * 100.0f);
			mGLView.SetInteger(Score.ID_SETSCALEFACTOR, state.scale);
			mGLView.SetInteger(Score.ID_RESETDEFAULT, 0);
		} else if (who.equals("backgroundcolor")) {
			mGLView.SetInteger(Score.ID_SETBGCOLOR, state.options.backgroundColor);
		} else if (who.equals("foregroundcolor")) {
			mGLView.SetInteger(Score.ID_SETFGCOLOR, state.options.foregroundColor);
		}
		// Only tempo and metronome changes set currentTime, and only while playing.
		if (currentTime > 0) {
			int nChecked = mGLView.SendMessage(Score.ID_PLAY, 0);
			if (nChecked > 0) {
				mPlayer.mplay();
				mPlayer.seekToPosition(currentTime);
				state.secondsToPlay = mPlayer.getDuration() / 100;// progress values in 1/10 sec.
			}
		}

	}

	/**
	 * Pushes every saved option into the engine. onTefDataChanged calls it once, when the GL view
	 * first reports ready, so saved settings carry over between runs.
	 */
	public void restoreOptions() {
		mGLView.SetInteger(Score.ID_SCALEVIEW, state.options.measureWidth);
		mGLView.SetInteger(Score.ID_SYSTEMS, state.options.display);
		mGLView.SetInteger(Score.ID_TABSTEMS, state.options.tabStems);
		mGLView.SetInteger(Score.ID_SPEED, state.options.speed + 20);
		mGLView.SetInteger(Score.ID_METRONOME, state.options.metronome);
		mGLView.SetInteger(Score.ID_METROBEATS, (state.options.countdown) ? 1 : 0);
		mGLView.SetInteger(Score.ID_SETBGCOLOR, state.options.backgroundColor);
		mGLView.SetInteger(Score.ID_SETFGCOLOR, state.options.foregroundColor);
		mGLView.SetInteger(Score.ID_PREFERREDTUNING, state.options.tuning);
		mGLView.SetInteger(Score.ID_SETNOTENAMES, state.options.language);
		Constants.iLanguage = state.options.language * 12;
		mGLView.SetInteger(Score.ID_PAGEFORMAT, state.options.pageSize);
		mGLView.SetInteger(0x3d3, state.options.orientation);
	}

	private void doPrintOptionsPopup(String itemTitle) {
		FragmentManager fm = getFragmentManager();
		PrintOptionsFragment PrintOptionsDialog = new PrintOptionsFragment();

		PrintOptionsModel options = new PrintOptionsModel();
		// Print settings are read from the engine by code, except page size and orientation, which
		// come from the saved options.
		options.tabLineSpacing = mGLView.GetInteger(976);
		options.systemSpacing = mGLView.GetInteger(952);
		options.notationTabSpacing = mGLView.GetInteger(951);
		options.noteSpacing = mGLView.GetInteger(954);
		options.measuresPerLine = mGLView.GetInteger(953);
		options.printScale = mGLView.GetInteger(984);
		options.numberPages = mGLView.GetInteger(973);
		options.proportionalOnOff = mGLView.GetInteger(981) > 0;
		options.pageNumberOnOff = mGLView.GetInteger(982) > 0;
		options.measureNumbersOnOff = mGLView.GetInteger(957) > 0;
		options.allMeasuresOnOff = mGLView.GetInteger(970) > 0;
		options.connectingLines = mGLView.GetInteger(983);

		options.pageSize = (state.options.pageSize);
		options.orientation = (state.options.orientation);
		options.marginTop = mGLView.GetInteger(0x3c2);
		options.marginBottom = mGLView.GetInteger(0x3c3);
		options.marginLeft = mGLView.GetInteger(0x3c5);
		options.marginRight = mGLView.GetInteger(0x3c4);

		int nModules = 0;
		String name;
		PrintModuleModel p;
		int section;
		nModules = mGLView.GetInteger(Score.ID_INSTRUMENTS);
		// For each track, bit 0x20 of its output value feeds the notation flag and bit 0x10 the
		// tablature flag.
		for (int i = 0; i < nModules; i += 1) {
			name = mGLView.GetTEString(Score.ID_INSTRUMENTNAME + i);
			section = mGLView.GetInteger(Score.ID_INSTRUMENTOUTPUT + i);
			p = new PrintModuleModel(name,
					(section & 0x20) == 0x20, (section & 0x10) == 0x10);
			options.modules.add(p);
		}

		PrintOptionsDialog.setOptions(options);

		PrintOptionsDialog.setTargetFragment(this, 0);

		PrintOptionsDialog.show(fm, "printOptions");

	}

	@Override
	public void onPrintOptionsChanged(String who, Object value) {
		PrintOptionsModel po = (PrintOptionsModel) value;
		if (who.equals("options")) {
			mGLView.SetInteger(976, po.tabLineSpacing);
			mGLView.SetInteger(952, po.systemSpacing);
			mGLView.SetInteger(951, po.notationTabSpacing);
			mGLView.SetInteger(954, po.noteSpacing);
			mGLView.SetInteger(953, po.measuresPerLine);
			mGLView.SetInteger(984, po.printScale);
			mGLView.SetInteger(973, po.numberPages);
			mGLView.SetInteger(981, po.proportionalOnOff ? 1 : 0);
			mGLView.SetInteger(982, po.pageNumberOnOff ? 1 : 0);
			mGLView.SetInteger(983, po.connectingLines);

			state.options.pageSize = po.pageSize;
			mGLView.SetInteger(Score.ID_PAGEFORMAT, state.options.pageSize);

			state.options.orientation = po.orientation;
			mGLView.SetInteger(0x3d3, state.options.orientation);

			state.options.marginTop = po.marginTop;
			mGLView.SetInteger(0x3c2, state.options.marginTop);

			state.options.marginBottom = po.marginBottom;
			mGLView.SetInteger(0x3c3, state.options.marginBottom);

			state.options.marginLeft = po.marginLeft;
			mGLView.SetInteger(0x3c5, state.options.marginLeft);

			state.options.marginRight = po.marginRight;
			mGLView.SetInteger(0x3c4, state.options.marginRight);

			int nModules = 0;

			PrintModuleModel p;
			int section;
			nModules = mGLView.GetInteger(Score.ID_INSTRUMENTS);
			for (int i = 0; i < nModules; i += 1) {
				// po.modules must hold at least as many entries as the engine reports tracks, as
				// it does when it came from doPrintOptionsPopup.
				p = po.modules.get(i);

				// Both flags give 0x30, tablature alone 0x10, neither 0.
				section = 0;
				if (p.tablatureChecked)
					section = 0x10;
				if (p.notationChecked)
					section |= 0x20;

				mGLView.SetInteger(Score.ID_INSTRUMENTOUTPUT + i, section);

			}

			mGLView.SetInteger(0x3bd, po.measureNumbersOnOff ? 1 : 0);
			// 0x3ca is 1 only when measure numbers and all-measures are both on.
			mGLView.SetInteger(0x3ca, (po.measureNumbersOnOff)
					&& (po.allMeasuresOnOff) ? 1 : 0);
			// Refreshes the page counter in the subtitle after the layout changes.
			updateActionBar();
		}

	}

	private void doInfoPopup(String itemTitle) {
		FragmentManager fm = getFragmentManager();
		InformationModel info = new InformationModel();
		
		// 0x443 here is the same string updateActionBar shows as the idle subtitle.
		info.title = mGLView.GetTEString(Score.ID_GETINFO);
		info.subTitle = mGLView.GetTEString(0x443);
		info.comments = mGLView.GetTEString(0x444);
		info.notes = mGLView.GetTEString(0x445);
		info.url = mGLView.GetTEString(0x446);
		info.unnamedFile = getString(R.string.unnamed_file);
		info.setFileName(mGLView.GetTEString(Score.ID_GET_TEFNAME));
		info.tempo = mGLView.GetInteger(Score.ID_TEMPO);
		
		InformationFragment InformationDialog = new InformationFragment();
		InformationDialog.setSettings(info);

		InformationDialog.show(fm, "information");

		updateInterface(0x1);

	}

	private void doTuneListPopup(Boolean isZip) {
		// A list whose first entry is shorter than two characters counts as empty;
		// onTefDataChanged stores {""} in that case.
		if (Constants.tuneList.length == 0)
			return;
		if (Constants.tuneList[0].length() < 2)
			return;

		GenericListFragment GFrag = new GenericListFragment();

		int id = isZip ? R.string.zip_title : R.string.abc_title;
		String title = getString(id) + " (" + sTunes + ")";
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("list", Constants.tuneList);
		// -1 opens the list with no entry selected.
		args.putInt("selected", -1);
		GFrag.setArguments(args);
		GFrag.setTargetFragment(this, 0);
		GFrag.show(getFragmentManager(), "GenericListFragment");

	}

	@Override
	public void onListChanged(int position) {
		GenericListFragment GF = (GenericListFragment) getFragmentManager()
				.findFragmentByTag("GenericListFragment");
		// On phones the list closes after a choice; on tablets it stays open for further picks.
		if (!CompatibilityUtil.isTablet(this.getActivity()) && GF!=null)
			GF.dismiss();

		// List positions are zero-based, while ID_IMPORT_TUNE takes them one-based.
		mGLView.SendMessage(Score.ID_IMPORT_TUNE, position + 1);

		state.setDebMeasure(0);
		state.setMeasures(mGLView.GetInteger(Score.ID_MEASURES));

		// Refreshes the action bar and the menu.
		this.updateInterface((0x1 << 0) | (0x1 << 1));

	}

	/**
	 * opt is a bit mask: 0x1 the action bar, 0x2 the options menu, 0x4 seek-bar visibility and the
	 * home-as-up arrow. 0 only resyncs the seek bar.
	 */
	public void updateInterface(int opt) { // 1:actionbar,2:menu,3:abs&menu

		state.isPlaying = mPlayer.isPlaying();
		// Idle, the range is 0..measures-1 and progress is the first measure; playing, both are in
		// tenths of a second.
		if (!state.isPlaying) {
			progressMain.setMax(state.measures - 1);
			progressMain.setProgress(state.debMeasure);
		} else {
			progressMain.setMax(state.secondsToPlay);
			progressMain.setProgress(state.currentSecond);
		}

		if ((opt & 0x2) == 0x2) {
			this.getActivity().invalidateOptionsMenu();
		}

		if ((opt & 0x1) == 0x1) {
			updateActionBar();

		}

		if ((opt & 0x4) == 0x4) {
			// In print preview the bar is hidden unless playing; elsewhere it follows
			// showProgressBar.
			int vis = ( !state.isPrinting || state.isPlaying ) ? ((state.options.showProgressBar) ? View.VISIBLE : View.INVISIBLE) : View.INVISIBLE  ;
			progressMain.setVisibility( vis );
			// The home-as-up arrow appears only in preview, where onOptionsItemSelected uses it to
			// leave preview.
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(state.isPrinting);

		}

	}

	public void updateActionBar() {

		TextView ab_title = mCustomView.findViewById(R.id.title_ab);
		String title = mGLView.GetTEString(Score.ID_GETINFO);
		ab_title.setText(" " +  ((title.isEmpty()) ? getString(R.string.unnamed_file): title) );
		TextView ab_subtitle = mCustomView
                .findViewById(R.id.subTitle_ab);
        String res = "";
        if (!state.isPlaying) {
            if (state.isPrinting) {
                // The engine's page is zero-based, so page 0 of 3 shows as 1 / 3.
                res = String.format("  "
                                + getString(R.string.print_page_string) + " %d / %d",
                        mGLView.GetInteger(Score.ID_CURPAGE) + 1,
                        mGLView.GetInteger(Score.ID_NPAGES));
            } else {
                res = " " + mGLView.GetTEString(0x443); //1091
            }
        } else {
            // Times are in tenths of a second: 754 and 1830 give 01:15-03:03. The percentage is
            // the engine speed, and the measure is shown one-based.
            res = String.format(
                    "  %02d:%02d-%02d:%02d - %d%% - M:%3d",
                    state.currentSecond / 600,
                    (state.currentSecond % 600) / 10,
                    state.secondsToPlay / 600,
                    (state.secondsToPlay % 600) / 10,
                    (state.options.speed + 20),
                    currentMeasure + 1);
        }
        ab_subtitle.setText(res);

	}

	@Override
	public void onYes(int id) {
		
		Intent intent;
		String packageName = getActivity().getPackageName();
		// Constants.MARKET picks one of three store URI forms built from the package name; any
		// value other than 0 or 1 takes the last.
		int market = Constants.MARKET;

        if (market == 0) { // google
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
        } else if (market == 1) { // samsung
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("samsungapps://ProductDetails/" + packageName));
        } else { //amazon
            intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
        }

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try {
			startActivity(intent);
			// Records the current version code, which keeps openFilename from prompting again
			// until the version grows, and resets the counter to 1.
			state.rated = CompatibilityUtil.getVersionCode(getActivity());
			state.launches = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNo(int id) {
		// Declining sets the counter to 20. The next clean open raises it to 21 and asks again
		// while the version is still unrated.
		state.launches = 20;
	}
	
	public void openFilename(String filename) {
		FragmentManager fm = getFragmentManager();
		FileChooser d = (FileChooser) fm
				.findFragmentByTag("File Chooser");
		if (d != null)
			d.dismiss();

		// nErrNum stays -1 for a null name, which counts as a failure below.
		int nErrNum = -1;
		if (filename != null) {
			nErrNum = mGLView.SetTEString(Score.ID_OPEN, filename);

		} 

		// ABC and zip files are only stored as the current path here; their tune list arrives
		// through onTefDataChanged with ID_OPEN.
		if (nErrNum == Score.ID_GET_ABCCONTENTS || nErrNum == Score.ID_GET_ZIPCONTENTS) {
			// gestion des zips
			state.setTefPath(filename);
			return;
		}
		// 0 is a clean open. A positive result still loads the score and resets the measures, but
		// it clears the stored path and also reaches the alert below. A negative result skips the
		// reload.
		if (nErrNum >= 0) {
			if ( nErrNum > 0) {
				state.setTefPath("");
			} else {
				state.setTefPath(filename);
			}

			state.setDebMeasure(0);
			state.setMeasures(mGLView.GetInteger(Score.ID_MEASURES));
			this.updateInterface(0);

			// 12 means no transposition, matching the offset used in onInstrumentChanged.
			state.transposing = 12;
			if (nErrNum == 0) {
				
				int currentVersion = CompatibilityUtil
						.getVersionCode(getActivity());
				// Only clean opens count toward the review prompt, and only while the current
				// version is unrated. The dialog shows on each open once the counter exceeds 20.
				if (state.rated < currentVersion) {
					state.launches += 1;
					if (state.launches > 20) {
						MessageBoxFragment.newInstance(this,
																		R.string.review_message,
																		R.string.app_name, "")
								.show(getFragmentManager(), "tag");

					}
				}
			}
		}

		if (nErrNum != 0) {
			String path;
			// A failing file is dropped from the recent list before the engine's error text is
			// shown under its name.
			int index = state.recentFiles.indexOf(filename);
			if(index>=0){
				state.removeRecentFile(index) ;
			}
			
			String error = mGLView.GetTEString(Score.ID_GET_ERROR_STRING);
			
			path = filename + "\n" + error;

			alert(getString(R.string.cantopen_message), path);
		}

	}
	
	private void doRecentFilesPopup(){
		
		FragmentManager fm = getFragmentManager();

		RecentFileChooser RFF = new RecentFileChooser();
		RFF.setRecentFileList(state.recentFiles);
		RFF.setTargetFragment(this, 0);
		RFF.show(fm, "RecentFileChooser");
		
	}
	
	@Override
	public void onRecentFileChanged(int index) {
		// -1 opens the in-app file chooser. -2 opens the system content picker, whose result
		// returns to onActivityResult with REQUEST_CODE. Other values index recentFiles.
		if(index==-1) {
			showChooser();
			return;
		}else if(index == -2){
			try {
			     startActivityForResult(
			    		 Intent.createChooser(FileUtils.createGetContentIntent(), "Select File"),
			             REQUEST_CODE);
			} catch (Exception ex) {
			     ex.printStackTrace();
			}
		}else {
		
			final String filename = state.recentFiles.get(index);
			if (filename.isEmpty())
				return;
			// the first entry is only reopened for .abc and .zip files
			if (index == 0) {
				// For example, tunes.ZIP ends in .ZIP, matches ignoring case and is reopened; a
				// name at index 0 with another extension or none is left alone.
				int index2 = filename.lastIndexOf(".");
				if (index2 >= 0) {
					String extension = filename.substring(index2);
					if (extension.equalsIgnoreCase(".abc")
							|| extension.equalsIgnoreCase(".zip"))
						index = 1;
				}
			}
			if (index > 0) {
				openFilename(filename);
			}
		}
	}
	


	private void showChooser(){
		 	final FragmentManager fm = getFragmentManager();
		    File displayDirectory;

			// The chooser starts in the folder of the current score. It falls back to the cache
			// directory when there is no path or no parent, as for the empty path stored after a
			// faulty open.
			if (state.tefPath != null) {
				displayDirectory = new File(state.tefPath).getParentFile();
			} else {
				displayDirectory = null;
			}
			if (displayDirectory == null) {
				displayDirectory = FileUtils.myGetCacheDir(getActivity());
			}
			
			FileChooser fileChooser = new FileChooser();
			fileChooser.setActivity(this.getActivity());
			fileChooser.setCurrentPath(displayDirectory);
			fileChooser.setTefPath(state.tefPath);
			fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
				@Override
				public void fileSelected(String what, File file) {
					if (!what.equals("cancel")) {
						try {
							String path = file.getPath();

							if (what.equals("open")) {
								
								// Files inside the cache directory open in place. Others are
								// copied there under their own name, and a cached file that
								// already has that name is opened without copying.
								if (path.startsWith(cacheDir)) {
									openFilename(path);
								} else {
									String stringPath = cacheDir
											+ "/" + file.getName();

									File cacheFile = new File(stringPath);

									if (!cacheFile.exists()) { // file does not
																// exist in
																// cachdir, copy
																// to cache dir

										FileUtils.copy(file,
												cacheFile);

									}
									openFilename(stringPath);

								}

							} else if (what.equals("send")) {
								// send shares the chosen file itself as option 0, with its file
								// name as the subject.
								sendEmail(0, file.toString(), true);

							} 
						} catch (Exception e) {
							// Any failure while copying or opening shows the cannot-open alert
							// with the path.
							alert(getString(R.string.cantopen_message), file.getPath());
						}

					}
				}
			});
			fileChooser.setTargetFragment(this, 0);
			fileChooser.show(fm, "File Chooser");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		 // Only picker results that carry data are handled; importData turns the URI into a local
		 // path for openFilename.
		 if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			 // The URI of the selected file 
		        final Uri uri = data.getData();
	            
			 try {
				 openFilename(FileUtils.importData(getActivity(),uri));
		        } catch (Exception ex) {
		        	alert(getString(R.string.cantopen_message), String.valueOf(uri));
		        }
			
		 }
		
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	
	
	@Override
	public void onPlaybackChanged(int result) {
		// Called by the player on each state change, and directly after a repeat toggle. The flags
		// are copied first so updateInterface sees the new mode.
		state.isPlaying = mPlayer.isPlaying();
		state.isPausing = mPlayer.isPausing();
		// The screen stays on only while playing and not paused.
		if (state.isPlaying && (!state.isPausing)) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		this.updateInterface((0x1 << 0) | (0x1 << 1) | (0x1 << 2));
		if (!state.isPlaying) {
			// After a stop, the engine is told with ID_STOP and the pause button is hidden.
			mGLView.SendMessage(Score.ID_STOP, 0);
			if (mPauseShown == View.VISIBLE) {
				mPauseShown = View.INVISIBLE;
				mPauseButton.setVisibility(View.INVISIBLE);
			}
			
		} 
		
	}
	
	
	
	@Override
	public void onTefDataChanged(int option, int value) {
		switch (option) {


		case CBelriRenView.MyRenderer.MSG_OPENGL_IS_READY:

			// The action bar and the seek bar are updated through runOnUiThread, with the measures
			// of a file handed in before the first frame. The rest of this case runs on the
			// calling thread.
			getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	state.setMeasures(mGLView.GetInteger(Score.ID_MEASURES));
			    	updateInterface(1);

			    }
			});
			// Only the first readiness in the process goes further. Saved options go to the
			// engine, and the scale is set from the density when it is above 1: 2.625 gives 262,
			// since the cast drops the fraction. At density 1 or less the scale is 100 and is not
			// sent.
			if (Native.isInitialized == 0) {
				this.restoreOptions();
				if (CompatibilityUtil.density > 1) {
					state.scale = (int) (CompatibilityUtil.density * 100.0f);
					mGLView.SetInteger(Score.ID_SETSCALEFACTOR, state.scale);
				} else {
					state.scale = 100;
				}
				
				Native.isInitialized = 1;
			}

			// Returns early because the UI update is already queued on the UI thread.
			return;
		case Score.ID_OPEN:

			// For ABC and zip contents, each GetTEString call returns the next entry, and a result
			// shorter than two characters ends the list.
			if (value == Score.ID_GET_ABCCONTENTS || value == Score.ID_GET_ZIPCONTENTS) {

				 Vector<String> vectorT = new Vector<String>();
				
				 String temp_string = mGLView.GetTEString(value);
			     while (temp_string.length() >= 2) {
			    	 	vectorT.add(temp_string);

			    	 	temp_string = mGLView.GetTEString(value);
			     }

				 Constants.tuneList = vectorT.toArray(new String[0]);
				
			     sTunes = vectorT.size();
				 doTuneListPopup(value == Score.ID_GET_ZIPCONTENTS);
			} else {

				// Any other open resets the list to the single empty entry that doTuneListPopup
				// treats as empty.
				Constants.tuneList = new String[] {""};
				
			}

			break;
		default:
			// Other notifications cause no UI refresh.
			return;
		}

		this.updateInterface((0x1 << 0) | (0x1 << 1));
	}
	
	public void sendEmail(int option, String name, boolean preview) {
		Intent intent;
		String path = "";

		// name is reduced to its escaped file name. With preview it becomes the subject; otherwise
		// the score title is used.
		path = FileUtils.getFileNameFromPath(name);

		path = FileUtils.escapeURIPathParam(path);

		String sTitle = preview ? path : mGLView.GetTEString(Score.ID_GETINFO);

		String sSubject = getString(R.string.slogan_message);

		intent = new Intent(Intent.ACTION_SEND);
		Uri uri = null;
		intent.setType("message/rfc822");

		if (option == 0) { // .TE

			// Files in the cache directory go through the content provider.
			if (name.startsWith(cacheDir)) {

				uri = Uri
						.parse("content://org.android.TEView.provider/" + path);

			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						
						Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
						m.invoke(null);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				uri = Uri.parse("file://" + name);
			}

			// This type replaces the message/rfc822 set above.
			intent.setType("application/tef");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {

				// The PDF is named by Score.ID_GETPDF. Callers send only after Score.ID_PRINT returned nonzero.
				uri = Uri
						.parse("content://org.android.TEView.provider/"
								+ FileUtils
										.escapeURIPathParam(mGLView.GetTEString(Score.ID_GETPDF)));

				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("application/pdf");
				intent.putExtra(Intent.EXTRA_STREAM, uri);

		}

		// One empty address, so the recipient is left to the user.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });

		intent.putExtra(Intent.EXTRA_SUBJECT, sTitle);

		intent.putExtra(Intent.EXTRA_TEXT, sSubject);

		try {
			
			// The result returns to onActivityResult with REQUEST_SHARE_DATA, which does not act
			// on it.
			startActivityForResult(Intent.createChooser(intent, getString(R.string.send_button_title)), REQUEST_SHARE_DATA );
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), getString(R.string.cantsend_message), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		float dx = x - mPreviousX;
		float dy = y - mPreviousY;
		// With the progress bar shown, touches in the top 40 pixels are left to the seek bar.
		if (state.options.showProgressBar && y < 40)
			return false;
		// MyScaleListener changes state.scale only when the value really changes, so comparing
		// before and after shows whether this event was a pinch, which is then consumed without
		// further handling.
		int oldScale = state.scale;
		// let the gesture detector inspect all events.
		mScaleGestureDetector.onTouchEvent(event);
		if (oldScale != state.scale) {
			mPreviousX = x;
			mPreviousY = y;
			return true;
		}
		// Taps and double taps reach the gesture detector only when idle.
		if (!state.isPlaying && mGestureDetector.onTouchEvent(event)) {
			mPreviousX = x;
			mPreviousY = y;
			return true;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			if (bSelecting) {
				if (dy > 10 || dy < -10 || dx > 10 || dx < -10) {
					// Coordinates are packed as y * 0x10000 + x: x 120 and y 300 give 19660920.
					int arg = ((int) y) * 0x10000 + (int) x;
					mGLView.SendMessage(Score.ID_ONMOVE, arg);

					mPreviousX = x;
					mPreviousY = y;
				}
			} else {

				int arg1 = -1;
				// A vertical drag over 10 pixels first tries ID_GETLINESIZE in the normal view,
				// whose nonnegative result is the new first measure; otherwise ID_YDEB scrolls.
				if ( (dy > 10) || (dy < -10) ) {
					
					if (!state.isPlaying && !state.isPrinting)
						arg1 = mGLView.SendMessage(Score.ID_GETLINESIZE, (int) (-dy));

					if (arg1 >= 0) {
						state.setDebMeasure(arg1);
						updateInterface(0);
					} else {
						arg1 = mGLView.SendMessage(Score.ID_YDEB, (int) (-dy));
					}
					if (arg1 >= 0) {
						mPreviousX = x;
						mPreviousY = y;
						// After a vertical scroll, dx is zeroed so the same move cannot also step
						// a measure.
						dx = 0;
					}
				}

				if (!state.isPlaying) {
					arg1 = -1;
					if ((dx > 30) || (dx < -30) ) {

						if (!state.isPrinting) {
							int measure = state.debMeasure;
							// A drag over 30 pixels steps one measure per accepted move: right
							// goes back, left forward, staying within 0..measures-1.
							measure = (dx > 0) ? measure - 1 : measure + 1;
							if ((measure >= 0) && (measure < state.measures)) {
								mGLView.SetInteger(Score.ID_DEBMEASURE, measure);
								state.setDebMeasure(measure);
								
								updateInterface(0);
								
								mPreviousX = x;
								mPreviousY = y;
							}
						} else {
							arg1 = mGLView.SendMessage(Score.ID_XDEB, (int) (-dx));
							// In preview, ID_XDEB takes the horizontal drag, and a result of 100
							// or more refreshes the action bar.
							if ((arg1 >= 0) && (arg1 >= 100)) {
								updateActionBar();
								mPreviousX = x;
								mPreviousY = y;
							}

						}

					}
				}

			}
			break;

		case MotionEvent.ACTION_DOWN:
			mPreviousX = x;
			mPreviousY = y;

			if (!state.isPrinting) {
				int arg1 = ((int) y) * 0x10000 + (int) x;
				arg1 = mGLView.SendMessage(Score.ID_ONCLICK, arg1);

				// A result whose low 16 bits are 1000 carries a measure in its upper part: 5 *
				// 0x10000 + 1000 moves to measure 5, and the event is not consumed.
				if (!state.isPlaying && ((arg1 & 0xFFFF) == 1000)) {
					state.setDebMeasure(arg1 / 0x10000);
					updateInterface(0);
					return false;
				}

				// A positive result starts a selection for ID_ONMOVE and long presses.
				bSelecting = arg1 > 0;

				// A result of 1 while playing stops the player and sets isWaiting, so the matching
				// ACTION_UP calls ChangePlayback, which starts again through its idle branch.
				if (arg1 == 1 && state.isPlaying) {
					mPlayer.mstop(true);
					state.isWaiting = true;
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			if (state.isWaiting) {
				state.isWaiting = false;
				ChangePlayback();
			} else {

				// A release within 10 pixels of the last anchor is a tap. While playing it shows
				// the pause button, or hides it unless paused; when idle outside preview it
				// becomes a view click.
				if ((Math.abs(dx) < 10) && (Math.abs(dy) < 10)) {

					if (state.isPlaying) {
						if (mPauseShown == View.INVISIBLE) {
							mPauseShown = View.VISIBLE;
						} else if (!state.isPausing) {
							mPauseShown = View.INVISIBLE;
						}
						mPauseButton.setVisibility(mPauseShown);
					} else {
						if (!state.isPrinting) {
							v.performClick();
						}
					}

				} else {
					mPreviousX = x;
					mPreviousY = y;
				}
				bSelecting = false;
			}

			break;
		}

		return true;
	}


	private class MyScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scale is kept in hundredths: 150 with a factor of 1.1 gives 1.65, stored as 165.
			// Limits are 0.2 in preview or 0.5 otherwise, up to 3.0, so 20..300 or 50..300.
			float newscale = state.scale / 100.0f
					* detector.getScaleFactor();

			float minscale = state.isPrinting ? 0.20f : 0.5f;

			if (newscale < minscale)
				newscale = minscale;
			else if (newscale > 3.0f)
				newscale = 3.0f;
			newscale *= 100;
			int iscale = (int) newscale;

			// Only a change in the integer value is sent. Returning false lets the detector keep
			// accumulating the factor from its earlier span.
			if (iscale != state.scale) {
				state.scale = iscale;
				mGLView.SetInteger(Score.ID_SETSCALEFACTOR, iscale);

				return true;
			}
			return false;
		}

	}

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public void onLongPress(MotionEvent e) {
			// A long press acts only during a selection that began on ACTION_DOWN in onTouch, and
			// then sends ID_SELECTMEASURE.
			if (bSelecting && (e.getAction() == MotionEvent.ACTION_DOWN)) {
				mGLView.SendMessage(Score.ID_SELECTMEASURE, 0);
			}
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			// This acts on the release of the second tap. In print mode it sends 109 with 1 and
			// refreshes the page counter, otherwise it rewinds to measure 0.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (state.isPrinting) {
					mGLView.SendMessage(Score.ID_APERCU, 1);
					updateActionBar();
				} else {
					mGLView.SetInteger(Score.ID_DEBMEASURE, 0);
					mGLView.SetInteger(Score.ID_CURRENT_POSITION, 0);
					progressMain.setProgress(0);
				}
				return true;
			}

			return false;
		}

	}
	
	@Override
    public void onClick(View v) {
		// Any other registered view, such as the action-bar title or subtitle, opens the
		// information dialog.
		if(v.getId() == R.id.helpbutton) {
			doHelpPopup("Help");
		}
		else {
			doInfoPopup(this.getString(R.string.song_button_title));
		}
	}
	
	@Override
	public void onHelpChanged(String who) {
		// rating shows the same review prompt as openFilename; the answer arrives in onYes or
		// onNo.
		if(who.equals("rating")){
			MessageBoxFragment.newInstance(this,R.string.review_message, R.string.app_name, "")
					.show(getFragmentManager(), "tag");
		}
	}
	
	private void alert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		// A single OK button with no listener only closes the dialog.
		builder.setNeutralButton("OK", null);

		AlertDialog ad = builder.create();
		ad.show();
	}

}

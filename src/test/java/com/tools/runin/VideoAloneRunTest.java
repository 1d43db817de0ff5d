package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs with the video alone (video period 10 s) and FM in the gaps: one whose FM app stops answering
 * after the first gap, with the handset microphone recording into a temporary folder; one whose FM
 * app answers every gap, and whose player reports an error in the first video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAloneRunTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** The FM app of the first run answers the first gap's two commands only. */
	private static final int FIRST_GAP = 2;
	/** system_tools.log of each run, by the number of FM commands its FM app answers. */
	private static final Map<Integer, String> logs = new HashMap<Integer, String>();
	/** FQC_on commands that each run sent, one a gap. */
	private static final Map<Integer, Integer> fmOpens = new HashMap<Integer, Integer>();
	private static String recorded = "";
	private static String played = "";

	private static String run() throws Exception {
		return run(FIRST_GAP);
	}

	private static String run(int fmCommands) throws Exception {
		if (logs.containsKey(fmCommands)) {
			return logs.get(fmCommands);
		}
		Context app = Runs.prepare();
		SharePreferenceUtil.saveConfigValues(app, "fm_action_path", Radio.FM_ACTION);
		Radio.fmApp(fmCommands);
		SharePreferenceUtil.saveConfigValues(app, "sdcard_path", folder.getRoot().getPath());
		final String recording = new File(folder.getRoot(), "handset_microphone_record.3gp").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Radio.intent(true, new int[] {R.id.video, 10}, "Video", "FM", "HandsetMicrophone"));
		final Activity run = controller.setup().get();
		final Object microphone = ((Map<?, ?>) Radio.field(run, "componentMap")).get(R.id.HandsetMicrophone);
		final boolean[] playerError = {fmCommands == FIRST_GAP};
		Runs.untilFinished(run, () -> {
			ViewGroup area = run.findViewById(R.id.video_info_area);
			if (!playerError[0] && area.getChildCount() > 0 && area.getChildAt(0) instanceof VideoView) {
				// An error that its listener leaves unhandled gets the platform's error dialog,
				// whose button goes on to the completion listener.
				playerError[0] = true;
				ShadowVideoView video = shadowOf((VideoView) area.getChildAt(0));
				if (!video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
					video.getOnCompletionListener().onCompletion(null);
				}
			}
			MediaRecorder recorder = (MediaRecorder) Radio.field(microphone, "mMediaRecorder");
			if (recorder != null && shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RECORDING) {
				recorded = shadowOf(recorder).getAudioSource() + ":" + shadowOf(recorder).getOutputPath();
			}
			for (ShadowMediaPlayer p : players) {
				if (p.getState() == ShadowMediaPlayer.State.STARTED && p.getDataSource() != null
						&& p.getDataSource().equals(DataSource.toDataSource(recording))) {
					played = p.getTheAudioStreamType() + ":" + audio.isSpeakerphoneOn();
				}
			}
		}, 150);
		int opens = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Radio.FM_ACTION.equals(sent.getAction()) && "FQC_on".equals(sent.getStringExtra("fqc_fm_command"))) {
				opens++;
			}
		}
		Radio.close(controller);
		fmOpens.put(fmCommands, opens);
		logs.put(fmCommands, Runs.summary());
		return logs.get(fmCommands);
	}

	/** FM's LOOP_RESULT of the run: one cycle for each gap, none before the first. */
	private static int[] fmCountedEachGap(int fmCommands) throws Exception {
		String log = run(fmCommands);
		int[] fm = Runs.loops(log, "FM");
		assertTrue(log, fm != null && fm[1] >= 2);
		assertEquals(log, (int) fmOpens.get(fmCommands), fm[1]);
		return fm;
	}

	/** Job 9, video alone: the video loops by its period and FM is started in the gaps. */
	@Test
	public void videoAloneLoopsAndStartsFmInTheGaps() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Video"));
		assertTrue(fmOpens.get(FIRST_GAP) > 0);
	}

	/** Each gap is judged on its own: the first, answered, passes; the later ones, unanswered, fail. */
	@Test
	public void fmFailsTheGapsThatTheFmAppLeavesUnanswered() throws Exception {
		assertEquals(1, fmCountedEachGap(FIRST_GAP)[0]);
		assertEquals("FAIL", Runs.result(run(), "FM"));
	}

	@Test
	public void fmPassesEveryGapThatTheFmAppAnswers() throws Exception {
		fmCountedEachGap(Integer.MAX_VALUE);
		assertTrue(run(Integer.MAX_VALUE), Runs.allPassed(run(Integer.MAX_VALUE), "FM"));
	}

	/** The player's error fails the first video's cycle, and only that one. */
	@Test
	public void videoPlayerErrorFailsItsCycle() throws Exception {
		int[] video = Runs.loops(run(Integer.MAX_VALUE), "Video");
		assertTrue(run(Integer.MAX_VALUE), video != null && video[1] >= 2 && video[0] == video[1] - 1);
	}

	@Test
	public void handsetMicrophoneRecordsPlaysToTheEarpieceAndIsReportedNa() throws Exception {
		String recording = new File(folder.getRoot(), "handset_microphone_record.3gp").getPath();
		assertEquals("NA", Runs.result(run(), "HandsetMicrophone"));
		assertEquals(MediaRecorder.AudioSource.MIC + ":" + recording, recorded);
		assertEquals(AudioManager.STREAM_VOICE_CALL + ":false", played);
	}
}

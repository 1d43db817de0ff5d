package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;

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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One run with the video alone (video period 10 s) and FM, whose app never answers, and the handset
 * microphone recording into a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAloneRunTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static String log;
	private static String recorded = "";
	private static String played = "";
	private static boolean fmOpened;

	private static String run() throws Exception {
		if (log != null) {
			return log;
		}
		Context app = Runs.prepare();
		SharePreferenceUtil.saveConfigValues(app, "fm_action_path", Radio.FM_ACTION);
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
		Runs.untilFinished(run, () -> {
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
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			fmOpened |= Radio.FM_ACTION.equals(sent.getAction()) && "FQC_on".equals(sent.getStringExtra("fqc_fm_command"));
		}
		Radio.close(controller);
		log = Runs.summary();
		return log;
	}

	/** Job 9, video alone: the video loops by its period and FM is started in the gaps. */
	@Test
	public void videoAloneLoopsAndStartsFmInTheGaps() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Video"));
		assertTrue(fmOpened);
	}

	@Test
	public void fmFailsWhenTheFmAppNeverAnswers() throws Exception {
		assertTrue(run(), Runs.allFailed(run(), "FM"));
	}

	@Test
	public void handsetMicrophoneRecordsPlaysToTheEarpieceAndIsReportedNa() throws Exception {
		String recording = new File(folder.getRoot(), "handset_microphone_record.3gp").getPath();
		assertEquals("NA", Runs.result(run(), "HandsetMicrophone"));
		assertEquals(MediaRecorder.AudioSource.MIC + ":" + recording, recorded);
		assertEquals(AudioManager.STREAM_VOICE_CALL + ":false", played);
	}
}

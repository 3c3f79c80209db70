/*
 * Robolectric tests of MusicService, driven by calling onStartCommand with its actions. They cover
 * play, pause, seek, next, previous, the end of a track, stop, notification actions through
 * MusicIntentReceiver, audio focus changes and equalizer settings, plus MusicDataMng's rules for
 * the next and previous track. setUp puts the first bundled group's tracks into the MusicDataMng
 * singleton as the playing list, with ids and durations of 180000 ms plus 1000 per index to match
 * registerBundledSounds. It then creates the service without starting it. Loading work runs on the
 * lightweight pool and ends on the main looper, so settle alternates draining the two. The
 * service's broadcasts are read as the last part of their action extra.
 */
package com.cydelio.music_player

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.media.audiofx.Equalizer
import android.os.Looper
import com.cydelio.music_player.dataMng.MusicDataMng
import com.cydelio.music_player.executor.DBExecutorSupplier
import com.cydelio.music_player.`object`.TrackObject
import com.cydelio.music_player.playerservice.MusicIntentReceiver
import com.cydelio.music_player.playerservice.MusicService
import com.cydelio.music_player.setting.ISettingConstants
import com.cydelio.music_player.setting.SettingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Date
import java.util.Optional

/** The host's equalizer with three presets, where Robolectric's has none. */
@Implements(Equalizer::class)
class ShadowEqualizerWithPresets : ShadowEqualizer() {
    /**
     * ByteBuffer equality compares the remaining bytes, so the query matches by content. Only the
     * number-of-presets query answers 3, written as a short; every other parameter goes to
     * Robolectric's shadow.
     */
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> =
        if (parameter == ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_GET_NUM_OF_PRESETS))) {
            Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray(3)))
        } else super.getDefaultParameter(parameter)
}

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored val, so each use calls getInstance again, after onDestroy as
     * well.
     */
    private val data get() = MusicDataMng.getInstance()
    private lateinit var tracks: ArrayList<TrackObject>
    private lateinit var service: MusicService

    @Before
    fun setUp() {
        val relax = registerBundledSounds(app)[0]
        // Track 1 gets id and duration 181000, the same length the shadows give its sound, so the
        // player's duration can be checked against tracks[1].duration.
        tracks = ArrayList(relax.musicList.mapIndexed { i, music ->
            TrackObject((180000 + i * 1000).toLong(), music.name, Date(), (180000 + i * 1000).toLong(), "",
                music.imageName, music.musicName, music.hasLyric, music.lyric)
        })
        // Clears what an earlier test left before setting the list.
        data.onDestroy()
        data.setListPlayingTrackObjects(tracks)
        data.setCurrentIndex(tracks[0])
        // Only created; each command calls onStartCommand itself, and nothing runs until the first
        // one.
        service = Robolectric.buildService(MusicService::class.java).create().get()
    }

    private fun command(action: String, pos: Int = -1, wait: Boolean = true) {
        val intent = Intent(app, MusicService::class.java).setAction("com.cydelio.music_player.action.$action")
        // -1 means no pos extra, so a position of -1 cannot be sent.
        if (pos != -1) intent.putExtra("pos", pos)
        service.onStartCommand(intent, 0, 1)
        // wait = false leaves the load queued, so a test can send another command while it is
        // pending.
        if (wait) settle()
    }

    /** Lets the cover-art thread and then the main thread finish what they were handed. */
    private fun settle() {
        // A command can pass work between the pool and the main thread more than once; twenty
        // rounds bound how long that chain may run.
        repeat(20) {
            drain(DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks())
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Every broadcast must carry an action extra or this throws; an action ending in .PLAY becomes
     * PLAY.
     */
    private fun broadcasts() = shadowOf(app).broadcastIntents.map { it.getStringExtra("action")!!.substringAfterLast('.') }

    @Test
    fun playsTheCurrentTrackAndReportsItsPosition() {
        command("PLAY")
        assertTrue(data.isPlayingMusic)
        // STOP broadcasts are skipped wherever they fall. A play is expected to report the load,
        // the track change and the end of loading before PLAY.
        assertEquals(listOf("LOADING", "NEXT", "DIMISS_LOADING", "PLAY"), broadcasts().filter { it != "STOP" }.take(4))
        // Advances the main-looper clock by one second so a delayed position update can post; it
        // must be the last broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val pos = shadowOf(app).broadcastIntents.last()
        assertEquals("com.cydelio.music_player.action.UPDATE_POS", pos.getStringExtra("action"))

        // Seeks to 60000 ms, and the player must report that position.
        command("ACTION_SEEK", 60000)
        assertEquals(60000, data.player.currentPosition)
        command("TOGGLE_PLAYBACK")
        assertFalse(data.isPlayingMusic)
        assertEquals("PAUSE", broadcasts().last())
        command("TOGGLE_PLAYBACK")
        assertTrue(data.isPlayingMusic)
    }

    @Test
    fun nextPreviousAndTheEndOfTheTrack() {
        command("PLAY")
        command("NEXT")
        assertEquals("Soft Rain", data.currentTrackObject.title)
        assertTrue(data.isPlayingMusic)
        // Ends the track as the shadow player would at its duration; the service must move on to
        // Ocean Breath and keep playing.
        shadowOf(data.player).invokeCompletionListener()
        settle()
        assertEquals("Ocean Breath", data.currentTrackObject.title)
        assertTrue(data.isPlayingMusic)
        command("PREVIOUS")
        assertEquals("Soft Rain", data.currentTrackObject.title)

        // No repeat: past the last track the service stops and lets the list go
        command("NEXT")
        // From Ocean Breath, the last track, this NEXT goes past the end.
        command("NEXT")
        assertEquals("STOP", broadcasts().last())
        assertNull(data.player)
        // isInitDone false shows the playing data was released along with the player.
        assertFalse(data.isInitDone)
    }

    @Test
    fun aStopOrANextDuringTheLoadIsFollowed() {
        // Started but not settled, so the STOP arrives while the load is still queued; the service
        // must stop rather than start playing later.
        command("PLAY", wait = false)
        command("STOP")
        assertNull(data.player)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertEquals("STOP", broadcasts().last())

        // Stop released the list, so it is set again.
        data.setListPlayingTrackObjects(tracks)
        data.setCurrentIndex(tracks[0])
        command("PLAY", wait = false)
        // Runs the load's background part only; what it handed the main thread is still pending
        // when NEXT comes.
        drain(DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks())
        command("NEXT")
        assertEquals("Soft Rain", data.currentTrackObject.title)
        assertTrue(data.isPlayingMusic)
        // The player must have prepared the second track, 181000 ms, not the one whose load was
        // interrupted.
        assertEquals(tracks[1].duration, data.player.duration.toLong())
    }

    @Test
    fun notificationActionsReachTheServiceThroughTheReceiver() {
        command("PLAY")
        // The notification passed to startForeground.
        val notification = shadowOf(service).lastForegroundNotification
        // While playing, the first action is Pause.
        assertEquals(listOf("Pause", "Next", "Close"), notification.actions.map { it.title.toString() })
        for ((i, action) in listOf("TOGGLE_PLAYBACK", "NEXT", "STOP").withIndex()) {
            // The broadcast each action's PendingIntent would send.
            val sent = shadowOf(notification.actions[i].actionIntent).savedIntent
            assertEquals(MusicIntentReceiver::class.java.name, sent.component!!.className)
            // The same action must also resolve within the package to this receiver alone, so the
            // manifest declares it for that action.
            val receivers = app.packageManager.queryBroadcastReceivers(Intent(sent.action).setPackage(app.packageName), 0)
            assertEquals(MusicIntentReceiver::class.java.name, receivers.single().activityInfo.name)
            // onReceive is called directly; it must start the service with the matching action.
            MusicIntentReceiver().onReceive(app, sent)
            val started = shadowOf(app).nextStartedService
            assertEquals(MusicService::class.java.name, started.component!!.className)
            assertEquals("com.cydelio.music_player.action.$action", started.action)
        }
    }

    @Test
    fun audioFocusPausesResumesAndDucks() {
        command("PLAY")
        // The listener the service handed to the audio manager with its last focus request when it
        // started to play.
        val listener = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest.listener
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(data.isPlayingMusic)
        assertEquals("PAUSE", broadcasts().last())
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(data.isPlayingMusic)
        // A transient loss that allows ducking keeps playing but lowers the left volume to 0.1.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertTrue(data.isPlayingMusic)
        assertEquals(0.1f, shadowOf(data.player).leftVolume, 0.001f)
    }

    @Test
    fun effectsComeFromTheSettings() {
        // commit writes synchronously, so the service reads these values when it plays.
        app.getSharedPreferences(ISettingConstants.FILE_SETTING, Context.MODE_PRIVATE).edit()
            .putBoolean(ISettingConstants.KEY_EQUALIZER_ON, true)
            .putString(ISettingConstants.KEY_EQUALIZER_PARAMS, "300:0:-200")
            .putInt(ISettingConstants.KEY_BASS_BOOST, 50)
            .putInt(ISettingConstants.KEY_VIRTUALIZER, 40).commit()
        command("PLAY")
        assertTrue(data.isPlayingMusic)
        // The custom band levels were applied: they are marked by the preset count, one past the last preset
        val presets = Equalizer(0, data.player.audioSessionId).numberOfPresets
        assertEquals(presets.toString(), SettingManager.getEqualizerPreset(app))
    }

    @Test
    @Config(shadows = [ShadowEqualizerWithPresets::class])
    fun theLastPresetIsApplied() {
        app.getSharedPreferences(ISettingConstants.FILE_SETTING, Context.MODE_PRIVATE).edit()
            .putString(ISettingConstants.KEY_EQUALIZER_PRESET, "2")
            .putString(ISettingConstants.KEY_EQUALIZER_PARAMS, "300:0:-200").commit()
        command("PLAY")
        assertTrue(data.isPlayingMusic)
        assertEquals("2", SettingManager.getEqualizerPreset(app))
    }

    @Test
    fun nextAndPreviousRules() {
        // Without repeat, getNextTrackObject moves the current track forward and gives null past
        // the end.
        assertEquals("Soft Rain", data.getNextTrackObject(app).title)
        assertEquals("Ocean Breath", data.getNextTrackObject(app).title)
        assertNull(data.getNextTrackObject(app))
        data.setCurrentIndex(tracks[0])
        // Likewise there is no previous track before the first.
        assertNull(data.getPrevTrackObject(app))

        SettingManager.setRepeat(app, true)
        // With repeat the list wraps both ways: back from Morning Light gives Ocean Breath, and
        // forward from there gives Morning Light.
        assertEquals("Ocean Breath", data.getPrevTrackObject(app).title)
        assertEquals("Morning Light", data.getNextTrackObject(app).title)

        SettingManager.setShuffle(app, true)
        // With shuffle, each next must be another object from the list and become the current
        // track.
        repeat(20) {
            val before = data.currentTrackObject
            val next = data.getNextTrackObject(app)
            assertTrue(next !== before && tracks.contains(next))
            assertEquals(next, data.currentTrackObject)
        }
        // A track that is not in the playing list cannot become current.
        assertFalse(data.setCurrentIndex(TrackObject(1, "", Date(), 1, "", "", "", false, "")))
    }
}

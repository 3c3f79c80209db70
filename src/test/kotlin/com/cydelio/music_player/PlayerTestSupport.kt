/*
 * Helpers shared by the Robolectric tests. registerBundledSounds gives every bundled sound a
 * duration in Robolectric's metadata and media player shadows. startPlayer opens
 * MainPlayerActivity on one group and runs the main looper's pending work. drain waits for a pool
 * to finish what it was given. Sounds must be registered before the activity or service uses them.
 */
package com.cydelio.music_player

import android.app.Application
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import com.cydelio.drivinglicencedltsmartqueueguide.data.DataRepository
import com.cydelio.music_player.`object`.MusicGroup
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.ThreadPoolExecutor

/** The host's part for the bundled sounds: each track of music_app.json lasts 180 s plus its index in seconds. */
fun registerBundledSounds(app: Application): List<MusicGroup> {
    val groups = DataRepository(app).getMusicList()
    groups.flatMap { it.musicList }.forEachIndexed { i, music ->
        val id = app.resources.getIdentifier(music.musicName, "raw", app.packageName)
        val source = DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/$id"))
        // The index runs over all groups in order: the first group's first sound is 180000 ms, its
        // second 181000 ms.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "${180000 + i * 1000}")
        // The second MediaInfo argument is the preparation delay, 0 here.
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(180000 + i * 1000, 0))
    }
    return groups
}

fun startPlayer(app: Application, group: MusicGroup): MainPlayerActivity {
    // The group goes in the MUSIC_GROUP extra.
    val intent = Intent(app, MainPlayerActivity::class.java).putExtra("MUSIC_GROUP", group)
    val activity = Robolectric.buildActivity(MainPlayerActivity::class.java, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/**
 * Returns once every task handed to [pool] so far has finished: it holds each of the pool's threads in a
 * barrier task queued behind them (taskCount misses a task that a new worker has not started yet).
 */
fun drain(pool: ThreadPoolExecutor) {
    val barrier = CyclicBarrier(pool.maximumPoolSize + 1)
    repeat(pool.maximumPoolSize) { pool.execute { barrier.await() } }
    barrier.await()
}

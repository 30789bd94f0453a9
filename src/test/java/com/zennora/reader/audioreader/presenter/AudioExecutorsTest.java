package com.zennora.reader.audioreader.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioExecutorsTest {

    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    private Runnable record(final String name, final CountDownLatch done) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
                done.countDown();
            }
        };
    }

    @Test
    public void whenTheQueueIsFullTheOldestWaitingTaskIsDroppedAndTheNewestRuns() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);

        // Occupy the single thread so the next tasks have to wait in the one-slot queue.
        AudioExecutors.discardOldestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));

        AudioExecutors.discardOldestExecutor.execute(record("older", done));
        AudioExecutors.discardOldestExecutor.execute(record("newest", done));
        release.countDown();

        // "older" was taken out of the queue when "newest" came, so once "newest" has run the
        // queue is empty and nothing else can follow.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("newest"), new ArrayList<String>(ran));
    }
}

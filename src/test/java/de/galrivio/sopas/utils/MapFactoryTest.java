package de.galrivio.sopas.utils;

import static org.junit.Assert.assertSame;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.junit.Test;

/** The factory of small maps. */
public class MapFactoryTest {

    @Test // a map made for one derived connection setting and then dropped
    public void aDroppedMapIsCollected() throws InterruptedException {
        ReferenceQueue<Map> l_queue = new ReferenceQueue<>();
        WeakReference<Map> l_map = new WeakReference<>(MapFactory.getInstance().createMap(Object.class), l_queue);
        Reference<? extends Map> l_collected = null;
        for (int i = 0; i < 50 && l_collected == null; i++) {
            System.gc();
            l_collected = l_queue.remove(100);
        }
        assertSame(l_map, l_collected);
    }
}

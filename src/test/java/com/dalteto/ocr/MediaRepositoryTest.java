/*
 * Round-trips one Media record through LitePal and MediaRepository: it saves the record, finds it
 * by path, by time and as an ImageItem, updates it in place and deletes it. LitePal is initialized
 * with the Robolectric application before each test so the database is ready.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.util.MediaRepository;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {

    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSavedRecordIsFoundByPathAndTimeAndDeleted() {
        Media media = new Media();
        media.setFilePath("/pictures/a.png");
        media.setCurrentTime(1234L);
        media.setContent("a b");
        // The assertions below expect each setSpecialContent and setTop_Left_X call to append, so
        // the paired calls give [a, b] and [5, 40].
        media.setSpecialContent("a");
        media.setSpecialContent("b");
        media.setTop_Left_X(5);
        media.setTop_Left_X(40);
        assertTrue(media.save());

        Media byPath = MediaRepository.findByPath("/pictures/a.png");
        assertEquals("a b", byPath.getContent());
        assertEquals(Arrays.asList("a", "b"), byPath.getSpecialContent());
        assertEquals(Arrays.asList(5, 40), byPath.getTop_Left_X());
        assertEquals(media.getId(), MediaRepository.findByTime(1234L).getId());
        ImageItem item = new ImageItem();
        item.path = "/pictures/a.png";
        assertTrue(MediaRepository.existsByPath(item));

        byPath.setContent("edited");
        byPath.save();
        // Saving the fetched record again updates its row, so findAll still holds one record.
        assertEquals(1, MediaRepository.findAll().size());
        assertEquals("edited", MediaRepository.findByTime(1234L).getContent());

        MediaRepository.delete(byPath);
        assertNull(MediaRepository.findByPath("/pictures/a.png"));
        assertFalse(MediaRepository.existsByPath(item));
    }
}

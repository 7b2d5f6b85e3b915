package com.selbevia.origo.api.favoriteReader;

import static org.junit.Assert.assertEquals;

import com.selbevia.origo.api.ble.OrigoReader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrigoFavoriteReaderManagerTest {
    @Test
    public void favoritesComeFirstThenStrongerSignal() {
        OrigoReader far = new OrigoReader("far", "01", -80);
        OrigoReader near = new OrigoReader("near", "02", -40);
        OrigoReader fav = new OrigoReader("fav", "03", -90);
        fav.isFavorite = true;
        List<OrigoReader> readers = new ArrayList<>(Arrays.asList(far, near, fav));
        readers.sort(OrigoFavoriteReaderManager::compareReaders);
        assertEquals(Arrays.asList(fav, near, far), readers);
    }
}

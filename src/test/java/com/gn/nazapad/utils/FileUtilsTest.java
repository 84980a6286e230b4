/*
 * Exercises FileUtils on real files in the app's image and note directories, which AppUtils
 * supplies under Robolectric. Each test writes its own fixtures through write, runs a FileUtils
 * call, and checks the files left behind, their sizes or the returned values. Listings are
 * compared through names, which keeps only the file names and sorts them. That way neither the
 * order FileUtils returns nor the folder a file sits in affects the comparison. Sizes are checked
 * both raw and as formatFileSize text such as "1.50KB".
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gn.nazapad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FileUtils' listing, renaming, note files, deletion and copy. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * Makes the parent directories first, so fixtures can sit in nested folders. It then writes
     * size zero bytes, replacing any existing file.
     */
    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * After sorting, "a.jpg" comes before "c.jpg" even if the subfolder is walked first.
     */
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            names.add(f.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listingFindsFilesWithTheSuffixInSubdirectories() throws Exception {
        File dir = new File(AppUtils.getImageDir(), "list");
        write(new File(dir, "a.jpg"), 1);
        write(new File(dir, "b.png"), 1);
        write(new File(dir, "sub/c.jpg"), 1);
        // A directory named like a jpg: the expected lists leave it out, so only files are listed.
        new File(dir, "empty.jpg").mkdirs();

        assertEquals(List.of("a.jpg", "c.jpg"), names(FileUtils.listFilesWithSuffix(dir.getPath(), ".jpg")));
        // An empty suffix matches every file, at any depth.
        assertEquals(List.of("a.jpg", "b.png", "c.jpg"), names(FileUtils.listFilesWithSuffix(dir.getPath(), "")));
        // A missing directory gives null, not an empty list.
        assertNull(FileUtils.listFilesWithSuffix(new File(dir, "missing").getPath(), ""));
    }

    @Test
    public void groupingRenamesCacheFilesToTheirIdBeforeTheUnderscore() throws Exception {
        // Each of these names has an id, an underscore and a trailing number. Grouping renames
        // "42_1.png" to the cache file for "42" and the note "43_3" to the note for "43".
        File image = write(new File(AppUtils.getImageDir(), "42_1.png"), 1);
        File note = write(FileUtils.getNoteFile("43_3"), 1);
        File plain = write(new File(AppUtils.getImageDir(), "44.png"), 1);

        FileUtils.groupCacheFiles();

        assertFalse(image.exists());
        assertTrue(FileUtils.getCacheFile("42").isFile());
        assertFalse(note.exists());
        assertTrue(FileUtils.getNoteFile("43").isFile());
        // "44.png" has no underscore and keeps its place and name.
        assertTrue(plain.isFile());
    }

    @Test
    public void noteBytesAreSavedOverAnOldFileAndReadBack() {
        // The 5000-byte first save makes the three-byte second save show that the old file is
        // replaced, not written over in place: the length reads 3, not 5000.
        assertTrue(FileUtils.saveBytes(new byte[5000], "n.note"));
        byte[] bytes = {1, 2, 3};
        assertTrue(FileUtils.saveBytes(bytes, "n.note"));
        File file = new File(AppUtils.getNoteDir(), "n.note");
        assertArrayEquals(bytes, FileUtils.readFileBytes(file.getPath()));
        assertEquals(3, FileUtils.getFileLength(file));
        assertEquals(3, FileUtils.getAvailableBytes(file));
        assertEquals("3.00B", FileUtils.formatFileSize(file));
        // A missing file reads as null and has 0 available bytes.
        assertNull(FileUtils.readFileBytes(new File(AppUtils.getNoteDir(), "none").getPath()));
        assertEquals(0, FileUtils.getAvailableBytes(new File(AppUtils.getNoteDir(), "none")));
    }

    @Test
    public void deleteTakesFilesOnlyAndCopyMakesParentsAndOverwrites() throws Exception {
        File dir = new File(AppUtils.getImageDir());
        File source = write(new File(dir, "src.bin"), 1536);
        File target = write(new File(dir, "deep/er/dst.bin"), 4000);

        // Copying onto a longer existing target leaves it at the source length, 1536 rather than
        // 4000.
        assertTrue(FileUtils.copyFile(source.getPath(), target.getPath()));
        assertEquals(1536, target.length());
        // Neither "new" nor its file exists yet, and copyFile creates the folder.
        assertTrue(FileUtils.copyFile(source.getPath(), new File(dir, "new/dst.bin").getPath()));
        // 1536 is 1.5 times 1024, printed with two decimals.
        assertEquals("1.50KB", FileUtils.formatFileSize(target));
        try {
            // A missing source is reported by an IOException, not by a false return.
            FileUtils.copyFile(new File(dir, "none").getPath(), target.getPath());
            throw new AssertionError("copied a missing file");
        } catch (IOException expected) {
        }

        // deleteFile refuses a directory and returns false.
        assertFalse(FileUtils.deleteFile(dir.getPath() + "/deep"));
        assertTrue(FileUtils.deleteFile(target.getPath()));
        assertFalse(target.exists());
        // A second delete finds nothing and returns false.
        assertFalse(FileUtils.deleteFile(target.getPath()));
    }

    @Test
    public void staticIntFieldsAreFoundByName() {
        // Returns the value of the class's static int field with that name, or -1 when there is
        // none.
        assertEquals(R.color.pen_color_red, FileUtils.getStaticIntField("pen_color_red", R.color.class));
        assertEquals(-1, FileUtils.getStaticIntField("no_such_colour", R.color.class));
    }
}

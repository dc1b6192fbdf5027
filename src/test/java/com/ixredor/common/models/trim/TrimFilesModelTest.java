/*
 * Runs the file trimming model on a temporary folder of backdated files. It checks which files and
 * folders go under -keepDays, -recurse, -emptyDirs and -force, and that without -force deletion
 * waits on a confirmation that a background run can't give. A missing folder or negative days
 * fails the run.
 */
package com.ixredor.common.models.trim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.models.ModelRunCanceledException;
import com.ixredor.common.models.RecordingCaller;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.ingest.jobs.runner.ModelRunner;
import com.ixredor.jobs.Command;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrimFilesModelTest {

    @TempDir
    File dir;

    /**
     * Writes a file whose content is its own path and backdates its modification time by daysOld
     * days; parent folders are made first for paths inside a subfolder.
     */
    private File file(String path, int daysOld) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), path);
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld));
        return file;
    }

    @Test
    void aForcedRunDeletesTheOldFilesOfTheTreeAndTheFoldersItEmptied() throws Exception {
        File recent = file("recent.txt", 1);
        File old = file("old.txt", 40);
        File oldInSub = file("sub/old.txt", 40);
        File recentInOther = file("other/recent.txt", 1);

        // With -keepDays 30 the 40-day-old files go and the 1-day-old ones stay; -recurse enters
        // both subfolders, -emptyDirs removes sub once its only file is gone, and -force skips the
        // confirmation.
        new ModelRunner(new Command("TrimFilesModel")).runModel("-dir", dir.getPath(), "-keepDays", "30", "-recurse",
            "-emptyDirs", "-force");

        assertFalse(old.exists());
        assertFalse(oldInSub.exists());
        assertFalse(oldInSub.getParentFile().exists());
        assertTrue(recent.exists());
        // other still holds a file, so it stays.
        assertTrue(recentInOther.exists());
    }

    @Test
    void withoutRecurseOnlyTheFolderItselfIsTrimmedAndKeepDaysDefaultsToAYear() throws Exception {
        File old = file("old.txt", 400);
        // At 40 days this file survives while the 400-day one goes, which pins the default keep
        // between those two ages.
        File lastMonth = file("lastmonth.txt", 40);
        File oldInSub = file("sub/old.txt", 400);

        new ModelRunner(new Command("TrimFilesModel")).runModel("-dir", dir.getPath(), "-emptyDirs", "-force");

        assertFalse(old.exists());
        assertTrue(lastMonth.exists());
        // Without -recurse the subfolder isn't entered, so its old file stays.
        assertTrue(oldInSub.exists());
    }

    @Test
    void withoutForceOnlyAConfirmedRunDeletes() throws Exception {
        File old = file("old.txt", 400);
        String[] args = { "-dir", dir.getPath() };

        // a background run has no one to confirm: it is cancelled
        ProcessingException background = assertThrows(ProcessingException.class,
            () -> new ModelRunner(new Command("TrimFilesModel")).runModel(args));
        // ModelRunner wraps the cancellation as the cause of a ProcessingException.
        assertTrue(background.getCause() instanceof ModelRunCanceledException);
        assertTrue(old.exists());

        RecordingCaller declining = new RecordingCaller(false);
        // Run directly, the declining caller's ModelRunCanceledException comes out unwrapped, and
        // nothing is deleted.
        assertThrows(ModelRunCanceledException.class, () -> new TrimFilesModel().run(declining, null, null, null, args));
        assertTrue(old.exists());

        RecordingCaller confirming = new RecordingCaller(true);
        new TrimFilesModel().run(confirming, null, null, null, args);
        assertFalse(old.exists());
        // The prompt counts the files found, here the one old file.
        assertEquals("Are you sure you want to delete 1 files?", confirming.prompts.get(0));
    }

    @Test
    void aMissingFolderOrNegativeKeepDaysFailsTheRun() {
        ProcessingException missing = assertThrows(ProcessingException.class, () -> new ModelRunner(
            new Command("TrimFilesModel")).runModel("-dir", new File(dir, "none").getPath(), "-force"));
        // The model's own failure is the cause of the ProcessingException.
        assertTrue(missing.getCause().getMessage().startsWith("'dir' doesn't exist"));
        ProcessingException negative = assertThrows(ProcessingException.class, () -> new ModelRunner(
            new Command("TrimFilesModel")).runModel("-dir", dir.getPath(), "-keepDays", "v__-5", "-force"));
        // The keepDays value given here is refused with the negative-days message.
        assertEquals("Value for \"days\" cannot be negative.", negative.getCause().getMessage());
    }
}

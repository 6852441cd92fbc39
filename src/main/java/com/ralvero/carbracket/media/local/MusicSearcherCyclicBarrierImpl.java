/*
 * Scans the file system with two threads at once, one from the external storage root and one from
 * the system root directory, both adding matching paths to a shared concurrent queue. A two-party
 * CyclicBarrier runs scanFinishAction once both threads arrive. That action drains the queue and
 * reports songs built by MediaUtil.createSongList from the manager's current list and the new
 * paths. begin fires on the caller's thread, end on whichever scan thread arrives last.
 */
package com.ralvero.carbracket.media.local;

import android.os.Environment;

import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.util.ComUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;

/**
 * 获取本地音频文件方法3,循环栅栏方式
 */

public class MusicSearcherCyclicBarrierImpl extends MusicSearcherAbs {

    ConcurrentLinkedQueue<String> scanedFiles = new ConcurrentLinkedQueue<>();

    Runnable scanFinishAction = new Runnable() {
        @Override
        public void run() {
            // Copies the queue before clearing it, so the next scan starts empty while this result
            // is passed on.
            List<String> tempList = new ArrayList<>();
            Iterator<String> it = scanedFiles.iterator();
            while (it.hasNext()) {
                tempList.add(it.next());
            }
            scanedFiles.clear();

            if (searchMusicInc != null) {
                searchMusicInc.end(MediaUtil.createSongList(MusicManager.getInstance().getMusicFiles(), tempList));
            }
        }
    };

    /**
     * Two parties, one per scan thread; the action runs once per trip.
     */
    CyclicBarrier cyclicBarrier = new CyclicBarrier(2, scanFinishAction);

    @Override
    public void scanMusic() {
        if (searchMusicInc != null) {
            searchMusicInc.begin();
        }

        scanedFiles.clear();
        // Resetting makes threads still waiting from an earlier scan throw BrokenBarrierException,
        // so that scan never reaches end.
        cyclicBarrier.reset();

        // Both parties always start: without external storage the first thread has no root to
        // search and goes straight to the barrier, so the barrier still trips and end is called.
        new CyclicBarrierScanThread(ComUtil.isHaveExternalStorage() ? Environment.getExternalStorageDirectory() : null,
                scanedFiles, ext, cyclicBarrier).start();
        new CyclicBarrierScanThread(Environment.getRootDirectory(), scanedFiles, ext, cyclicBarrier).start();
    }

    static class CyclicBarrierScanThread extends Thread {

        File root;

        ConcurrentLinkedQueue<String> files;

        String[] ext;

        CyclicBarrier cyclicBarrier;

        CyclicBarrierScanThread(File root, ConcurrentLinkedQueue<String> files, String[] ext, CyclicBarrier cyclicBarrier) {
            this.root = root;
            this.files = files;
            this.ext = ext;
            this.cyclicBarrier = cyclicBarrier;
        }

        private void search(File file, ConcurrentLinkedQueue<String> list, String[] ext) {
            if (file != null) {
                if (file.isDirectory()) {
                    File[] listFile = file.listFiles();
                    if (listFile != null) {
                        for (int i = 0; i < listFile.length; i++) {
                            search(listFile[i], list, ext);
                        }
                    }
                } else {
                    // The path is lower-cased before matching, so Song.MP3 matches .mp3, and
                    // return keeps a file from being added twice when several extensions fit.
                    String filename = file.getAbsolutePath();
                    for (String extension : ext) {
                        if (filename.toLowerCase().endsWith(extension)) {
                            list.add(filename);

                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            search(root, files, ext);
            try {
                // Failures are printed and swallowed; a broken barrier means no end call for that
                // scan.
                cyclicBarrier.await();// 等待两个扫描器全部扫描完成
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Helpers for local persistence: Java serialization to and from files, a DbUtils store for
 * HistoryCourse lists, path parsing, reading a file into bytes and recursive deletion. Appending
 * works by writing the stream header only into an empty file and using MyObjectOutputStream after
 * that, so readFile can read the whole file as one object stream; it returns the last object.
 * History courses have two separate stores, the file-based readHistoryCourse(String) and the
 * database-based saveHistoryCourse/readHistoryCourse(Context), and each database call opens and
 * closes its own DbUtils from DbHelper's config.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.jalsanor.app.model.HistoryCourse;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    private static final String TAG = "SerializeObject";

    /**
     * 将一个对象序列化保存
     *
     * @param object   需要保存的对象
     * @param filename 保存的文件名称
     * @param append   true为追加
     */
    public static void saveFile(Serializable object, String filename, boolean append) throws IOException {
        File file = new File(filename);
        // createNewFile does not create missing parent directories and throws IOException when the
        // parent is absent.
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fOut = null;
        ObjectOutputStream o = null;

        if (append) {
            fOut = new FileOutputStream(file, true);
            // A new or empty file still needs the stream header that readFile's single
            // ObjectInputStream expects at the start; later appends must skip it.
            if (file.length() < 1)
                o = new ObjectOutputStream(fOut);
            else
                o = new MyObjectOutputStream(fOut);
        } else {
            fOut = new FileOutputStream(file, false);
            o = new ObjectOutputStream(fOut);
        }
        o.writeObject(object);
        o.close();
        fOut.close();
        if (fOut != null) {
            fOut.close();
        }
        if (o != null) {
            o.close();
        }
    }

    /**
     * 将保存的文件反序列化
     *
     * @param filename 需要反序列化的文件名称
     * @return 返回反序列化后的对象
     */
    public static ArrayList<HistoryCourse> readHistoryCourse(String filename) {
        ArrayList<HistoryCourse> courses = new ArrayList<HistoryCourse>();
        Object object = readFile(filename);
        // A missing file, an unreadable one or any non-ArrayList result yields an empty list; the
        // elements themselves are not type-checked here.
        if (object != null && object instanceof ArrayList) {
            courses.addAll((ArrayList<HistoryCourse>) object);
        }
        return courses;
    }

    /**
     * 将保存的文件反序列化
     *
     * @param filename 需要反序列化的文件名称
     * @return 返回反序列化后的对象
     */
    public static Object readFile(String filename) {
        ObjectInputStream o = null;
        FileInputStream fIn = null;
        Object temp = null;
        File file = new File(filename);
        if (file.exists())
            try {
                fIn = new FileInputStream(file);
                o = new ObjectInputStream(fIn);
                // Reads until end of file and keeps only the last object, so after three appended
                // saves the third object is returned.
                while (true) {
                    try {
                        temp = o.readObject();
                    } catch (EOFException eofe) {
                        Log.v("Read File", "End");
                        break;
                    } catch (ClassNotFoundException cnfe) {
                        Log.v("Read File", "ClassNotFound");
                        break;
                    }
                }
                fIn.close();
                o.close();
            } catch (FileNotFoundException e) {
                Log.v("Read File", "FileNotFound");
            } catch (IOException ioe) {
                Log.v("Read File", "IOException");
            } finally {
                try {
                    if (fIn != null) {
                        fIn.close();
                    }
                    if (o != null) {
                        o.close();
                    }
                } catch (IOException e) {
                    Log.v("Read File", "close IOException");
                }
            }
        return temp;
    }

    /**
     * Takes the text after the last dot, or "" when there is no dot or it is the first character:
     * "a/b.tar.gz" gives "gz" and ".bashrc" gives "".
     */
    public static String getFileType(String filepath) {
        String exten = "";
        int i = filepath.lastIndexOf('.');
        if (i > 0) {
            exten = filepath.substring(i + 1);
        }
        return exten;
    }

    /**
     * With no slash start is -1, so the name starts at index 0. "/sd/song.mp3" gives start 3 and
     * end 8, so "song", or "song.mp3" with the suffix; without a dot and with contain_suffix
     * false, end is -1 and "" is returned.
     */
    public static String getFileName(String filePath, boolean contain_suffix) {
        String fileName = "";
        int start = filePath.lastIndexOf('/');
        int end = contain_suffix ? filePath.length() : filePath.lastIndexOf('.');
        if (end > start) {
            fileName = filePath.substring(start + 1, end);
        }
        return fileName;
    }

    /**
     * Copies the file through a 1 KB buffer; returns null for a null file or when reading fails
     * before the bytes are collected.
     */
    public static byte[] getFileByte(File file) {
        byte[] inputByte = null;
        if (file!=null) {
            try {
                InputStream inStream = new FileInputStream(file);
                byte[] bbuf = new byte[1024];
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                int hasRead = 0;
                while ((hasRead = inStream.read(bbuf)) != -1) {
                    outStream.write(bbuf, 0, hasRead);
                }
                inputByte = outStream.toByteArray();
                outStream.close();
                inStream.close();

                // Any exception from here on is only logged, and the bytes already collected are
                // still returned.
                int fileLength = (int)file.length();
                if (fileLength>Integer.MAX_VALUE) {
                    System.out.println("this file is max ");
                    return null;
                }
                Log.d("getFileByte", "fileLength:" + fileLength + ",inStream.length:" + inStream.available());
                String result = "";
                if (inputByte.length > 0) {
                    result += new String(inputByte, "UTF-8");
                }
            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage() + "");
            }
        }
        return inputByte;
    }



    /**
     * Replaces the whole table by deleting every row and then saving each course in turn. A null
     * or empty list leaves stored rows untouched, and a DbException partway keeps the deletion and
     * the rows saved so far.
     */
    public static void saveHistoryCourse(Context context, ArrayList<HistoryCourse> courses) {
        if (courses != null && courses.size() > 0) {
            DbUtils.DaoConfig daoConfig = DbHelper.getDaoConfig(context);
            DbUtils db = DbUtils.create(daoConfig);
            try {
                db.deleteAll(HistoryCourse.class);
                for (HistoryCourse object : courses
                        ) {
                    db.save(object);
                }
                Log.d("FileHelper", "保存历史课程列表到本地:" + courses);
            } catch (DbException e) {
                e.printStackTrace();
                Log.d("FileHelper", "保存历史课程列表到本地出现错误");
            } finally {
                db.close();
            }
        }
    }

    /**
     * Never returns null: a database error or an empty table both give an empty list.
     */
    public static List<HistoryCourse> readHistoryCourse(Context context) {
        List<HistoryCourse> list = null;
        DbUtils.DaoConfig daoConfig = DbHelper.getDaoConfig(context);
        DbUtils db = DbUtils.create(daoConfig);
        try {
            list = db.findAll(Selector.from(HistoryCourse.class));
            Log.d("FileHelper", "获取本地保存的历史课程列表:" + list);
        } catch (DbException e) {
            e.printStackTrace();
            Log.d("FileHelper", "获取本地保存的历史课程列表出现错误");
        } finally {
            db.close();
        }
        return list== null ? new ArrayList<HistoryCourse>() : list;
    }

    //递归删除文件夹和文件
    public static void RecursionDeleteFile(File file){
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            for(File f : childFile){
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * Writes a reset marker in place of the stream header, so objects appended to a file that
     * already starts with a header continue the same stream for ObjectInputStream.
     */
    public static class MyObjectOutputStream extends ObjectOutputStream {
        public MyObjectOutputStream() throws IOException {
        }

        public MyObjectOutputStream(OutputStream ops) throws IOException {
            super(ops);
        }

        @Override
        protected void writeStreamHeader() throws IOException {
            super.reset();
        }
    }
}

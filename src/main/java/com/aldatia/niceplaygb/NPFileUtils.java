/*
 * Wraps file work under the external storage root, plus one static AES text encryption. The
 * create, delete and write methods append their names to the root captured at construction, while
 * the existence check, recursive delete and listing take paths as given. write2SDFromInput makes
 * the directory, then the file, then copies the stream into it, and returns null if any step
 * throws, deleting a partial file. encryptTest uses no instance state.
 */
package com.aldatia.niceplaygb;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NPFileUtils{

    /**
     * Root of external storage with a trailing slash, set once in the constructor; SD-relative
     * methods concatenate names directly onto it, so names need no leading slash.
     */
    private String SDPATH;
    //文件加密的編碼格式
    private static final String characterEncoding = "UTF-8";
    //文件加密的演算法
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String aesEncryptionAlgorithm = "AES";
    public NPFileUtils() {
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }

    public String getSDPATH(){
        return SDPATH;
    }
    /** 創建文件*/
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // createNewFile returns false rather than throwing when the file already exists, so an
        // existing file is returned as is and is later opened for overwrite.
        file.createNewFile();
        return file;
    }

    /** 創建目錄*/
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdir creates only the last path level and its boolean result is ignored; if a parent is
        // missing, creating a file inside it later throws.
        dir.mkdir();
        return dir;
    }

    /** 判斷文件是否存在*/
    public boolean isFileExist(String dirName,String fileName) {
        // dirName is used verbatim, not joined to SDPATH, and needs its own trailing separator.
        File file = new File(dirName + fileName);
        return file.exists();
    }

    public boolean isFileExistDelete(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.delete();
    }
    public void isFileDirExistDelete(String dirName) {
        File file = new File(dirName);
        deleteRecursive(file);
    }

    void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete returns false on a non-empty directory.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * 將一個InputStream裡面的資料寫入到SD卡中
     */
    public File write2SDFromInput(String Path, String fileName, InputStream input){
        File file = null;
        OutputStream output = null;
        try{
            // The directory comes first so creatSDFile can place the file inside it; Path must end
            // with a separator because Path + fileName is joined without one.
            creatSDDir(Path);
            file = creatSDFile(Path + fileName);
            output = new FileOutputStream(file);
            byte buffer [] = new byte[4 * 1024];
            int length;
            while( (length = input.read(buffer))!= - 1){
                output.write(buffer, 0, length);
            }
            output.flush();
        }
        catch(Exception e){
            e.printStackTrace();
            // Clearing file makes a null result mean failure, so callers never receive a
            // half-written file.
            if (file != null) {
                file.delete();
                file = null;
            }
        }
        finally{
            if (output != null) {
                try{
                    output.close();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The input stream is not closed here; it stays owned by the caller.
        return file;
    }

    public List<String> getFilePathList(String _dir){
        File dir = new File(_dir);
        List<String> re = new ArrayList<String>();
        if (!dir.exists())
            return re;
        for (File f : dir.listFiles()) {
            // Entries are joined with "/", so _dir should not already end in a separator.
            re.add(_dir + "/" + f.getName());
        }
        return re;
    }

    private static byte[] getKeyBytes(final String key) throws UnsupportedEncodingException {
        // The key is forced to 16 bytes, i.e. AES-128: a 5-byte key gets 11 trailing zero bytes,
        // and a 20-byte key loses its last 4.
        byte[] keyBytes= new byte[16];
        byte[] parameterKeyBytes= key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }
    /**
     * Encrypt a String with the AES encryption standard. Then base 64 encode
     * it. The key is padded or truncated to 16 bytes and also used as the IV.
     *
     * @param s text to encrypt
     * @param encryptionKey encryption key
     * @return Base64 encoded cipher text
     * @throws Exception
     */
    public static String encryptTest(String s, String encryptionKey) throws Exception {
        byte[] clearText = s.getBytes(characterEncoding);
        byte[] keyBytes = getKeyBytes(encryptionKey);
        // Use the full transformation instead of a device specific default.
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, aesEncryptionAlgorithm), new IvParameterSpec(keyBytes));
        // Base64.DEFAULT inserts line breaks, so the returned string can contain newlines.
        return Base64.encodeToString(cipher.doFinal(clearText),Base64.DEFAULT);

    }

}

/*
 * Carries a file's name, data length and name length as a BaseMessage; the setters return this so
 * calls can be chained, and toString prints all three fields.
 */
package com.vise.basebluetooth.mode;

/**
 * @Description: 文件传输消息
 */
public class FileMessage extends BaseMessage {
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件数据长度
     */
    private int fileLength;
    /**
     * 文件名长度
     */
    private int fileNameLength;

    public String getFileName() {
        return fileName;
    }

    public FileMessage setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public int getFileLength() {
        return fileLength;
    }

    public FileMessage setFileLength(int fileLength) {
        this.fileLength = fileLength;
        return this;
    }

    public int getFileNameLength() {
        return fileNameLength;
    }

    /**
     * fileNameLength is stored as given and is never derived from fileName here, so callers keep
     * the two consistent.
     */
    public FileMessage setFileNameLength(int fileNameLength) {
        this.fileNameLength = fileNameLength;
        return this;
    }

    @Override
    public String toString() {
        return "FileMessage{" +
                "fileName='" + fileName + '\'' +
                ", fileLength=" + fileLength +
                ", fileNameLength=" + fileNameLength +
                '}';
    }
}

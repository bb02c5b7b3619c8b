/*
 * Serializable record of a file with public fields for name, size as a nullable Long, type text
 * and path.
 */
package cn.telrenix.im.file.entity;

import java.io.Serializable;

public class NearlyFile implements Serializable {
    public String fileName;
    public Long fileSize;
    public String fileType;
    public String path;

    public NearlyFile() {
    }

    public NearlyFile(String fileName, Long fileSize, String fileType, String path) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.path = path;
    }
}

/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

/** The files a print run wrote. */
public class PrtAttach {
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    public static class AttachDetail {
        private final String filePath;
        private final String fileName;
        private final String fileType;

        public AttachDetail(String filePath, String fileName, String fileType) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.fileType = fileType;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileType() {
            return fileType;
        }
    }
}

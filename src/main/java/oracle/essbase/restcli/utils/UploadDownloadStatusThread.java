/*
 * Polls transfer progress while an upload or download runs and logs a percentage each minute.
 * Setup derives the file name and the application and database arguments for a server file
 * listing. For uploads, the total comes from the local file and progress from the listing; for
 * downloads, the two are reversed. The loop ends when both sizes match or when the upload command
 * reports success.
 */
package oracle.essbase.restcli.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.essbase.restcli.commands.BaseCommand;
import oracle.essbase.restcli.commands.ListFiles;
import oracle.essbase.restcli.commands.Upload;
import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;

/**
 * This class shows the upload or download status
 */
public class UploadDownloadStatusThread implements Runnable {

    private boolean isUpload;
    private Map<String, String> parametersMap;
    private BaseCommand command;
    private String fileName;
    private ListFiles listFiles;
    /**
     * Built once in initialize and reused for every listing request.
     */
    private String[] listFilesArgs;
    private File localFile;

    public UploadDownloadStatusThread(BaseCommand command, Map<String, String> parametersMap) {
        this.command = command;
        this.parametersMap = parametersMap;
        initialize();
    }

    private void initialize() {
        isUpload = command instanceof Upload;
        listFiles = new ListFiles();
        listFiles.setFromUploadOrDownload(true);
        List<String> args = new ArrayList<>();
        // For example, application A and database D give the arguments {"-a", "A", "-d", "D"}.
        if (parametersMap.containsKey("application")) {
            args.add("-a");
            args.add(parametersMap.get("application"));
        }
        if (parametersMap.containsKey("database")) {
            args.add("-d");
            args.add(parametersMap.get("database"));
        }
        listFilesArgs = args.toArray(new String[0]);
        try {
            String filePath = CliUtils.getFilePath(parametersMap);
            localFile = new File(filePath);
        } catch (CliException e) {
            // A failed path lookup leaves localFile null, so client sizes read as 0 and an
            // upload's file name becomes "".
            CliLogger.getInstance().logException("", e);
        }
        // The name must match a key of the server listing exactly, or the server size reads as 0.
        fileName = isUpload ? (localFile != null ? localFile.getName() : "") : parametersMap.get("fileName");
    }

    private long getFileLengthOnServer() {
        Map<String, String> fileNameAndSize;
        try {
            // Each call runs the listing command again, so every poll makes a fresh server
            // request. A missing entry or a listing error gives 0.
            CommandManager.getInstance().parseCommand(listFiles, listFilesArgs);
            fileNameAndSize = listFiles.getFileNameAndSize();
            if (!fileNameAndSize.containsKey(fileName)) {
                return 0;
            }
            return Long.parseLong(fileNameAndSize.get(fileName));
        } catch (CliException e) {
            CliLogger.getInstance().logException("Exception while listing files", e);
        }
        return 0;
    }

    private long getFileLengthOnClient() {
        if (null == localFile) {
            return 0;
        }
        return localFile.length();
    }

    private void logCurrentStatus(long fileSize, long serverSize) {
        // For example, size 200 with 50 transferred gives 25%. Either size being 0 gives 0%, which
        // avoids dividing by zero.
        long percent = (fileSize > 0 && serverSize > 0) ? (serverSize * 100l) / fileSize : 0l;
        StringBuilder builder = new StringBuilder();
        builder.append(percent).append("%").append(isUpload ? " uploaded (" : " downloaded (").append(serverSize)
                .append(" out of ").append(fileSize).append(")");
        CliLogger.getInstance().logInfo(builder.toString());
    }

    @Override
    public void run() {
        addThreadWaitInSec(10);
        long fileSize = isUpload ? getFileLengthOnClient() : getFileLengthOnServer();

        while (true) {
            // The total is read again on each pass until it is non-zero, for example while the
            // server listing does not yet show the file.
            if (fileSize == 0) {
                fileSize = isUpload ? getFileLengthOnClient() : getFileLengthOnServer();
            }
            if (isUpload && ((Upload) command).isSuccessful()) {
                return;
            }
            addThreadWaitInSec(60);
            long serverSize = isUpload ? getFileLengthOnServer() : getFileLengthOnClient();

            // fileSize must be positive so that two zero sizes are not taken as a finished
            // transfer.
            if (fileSize > 0 && serverSize == fileSize) {
                return;
            }
            logCurrentStatus(fileSize, serverSize);
        }
    }

    private void addThreadWaitInSec(long time) {
        try {
            TimeUnit.SECONDS.sleep(time);
        } catch (InterruptedException e) {
            CliLogger.getInstance().logException("Exception while waiting", e);
        }
    }

    /**
     * The thread is a daemon: a transfer that fails never ends its loop, and it must not keep the
     * process from exiting.
     */
    public void start() {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }
}

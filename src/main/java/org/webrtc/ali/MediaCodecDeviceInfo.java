/*
 * Collects a one-time snapshot of the device's H.264 (AVC) and H.265 (HEVC) video decoders and
 * encoders, and returns it as a string map to native callers. Each method first checks its own
 * flag in the private "alivc_device_info" preferences file and returns null once that flag is set.
 * Otherwise it sets the flag, records the codec name the platform picks for a plain 720x1080
 * format, and builds one bracketed text list with an entry for each matching codec and MIME type.
 * The decoder and encoder paths use separate flags, so each reports at most once, independently of
 * the other, in any call order.
 */
package org.webrtc.ali;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.aliyun.aio.keep.CalledByNative;

import java.util.HashMap;

/**
 * MediaCodec设备级别的属性
 */
@CalledByNative
public class MediaCodecDeviceInfo {

    /**
     * Returns a map with keys "davcdn", "dhevcdn" and "ddil", or null on every call after the
     * first one that got past the flag check.
     */
    @CalledByNative
    private static HashMap<String, String> getDecoderDeviceInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alivc_device_info", Context.MODE_PRIVATE);
        boolean issi = sp.getBoolean("dil", false);// isSetInfo decoder info locally
        if (issi) {//已设置local info
            return null;
        }
        // The flag is written before any codec is queried, so if a query below throws, later calls
        // still return null and the decoder info is never collected again. apply() updates the
        // in-memory preferences at once and only defers the disk write.
        sp.edit().putBoolean("dil", true).apply();
        MediaCodecInfo info;
        MediaCodecInfo.CodecCapabilities cap;
        HashMap<String, String> result = new HashMap<>();
        // findDecoderForFormat returns null when no regular codec matches, and that null is stored
        // in the map as is.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        String defavcdn = mediaCodecList.findDecoderForFormat(android.media.MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1080)); //对应取“video/avc”解码器
        String defhevcdn = mediaCodecList.findDecoderForFormat(android.media.MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 1080)); //对应取“video/hevc”解码器
        result.put("davcdn", defavcdn);
        result.put("dhevcdn", defhevcdn);
        // The list is built as "[" followed by one "{...}," per entry and then "]", so the text
        // keeps a trailing comma before the bracket. It uses single quotes, so it is not strict
        // JSON. A device with no matching codec yields "[]".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            // From API 29 codecs are filtered by isHardwareAccelerated(). Below 29 that method
            // does not exist, so the else branch keeps only names starting with "OMX" or "c2"
            // instead. A codec that supports both AVC and HEVC produces two entries, one per type,
            // because the type match is checked inside the loop over supported types.
            if (Build.VERSION.SDK_INT >= 29) {
                if (!info.isHardwareAccelerated())
                    continue;
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC) || type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        sb.append("{'dmt':'").append(type).append("','dn':'").append(info.getName());
                        // getCanonicalName() exists only from API 29, which is why the pre-29
                        // entries carry no 'dcn' key.
                        sb.append("','dcn':'").append(info.getCanonicalName());
                        sb.append("','dcisll':'");  // isCodecIsLowLatency
                        //性能
                        cap = info.getCapabilitiesForType(type);
                        // FEATURE_LowLatency exists only from API 30, so on API 29 the value is
                        // written as the literal false. Both branches are boolean, so the text is
                        // "true" or "false".
                        sb.append(Build.VERSION.SDK_INT >= 30 ? cap.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency) : false);
                        sb.append("','dcmsi':'"); //maxSupportedInstances
                        sb.append(cap.getMaxSupportedInstances());
                        sb.append("','dcdf':'"); //defaultFormat
                        // The MediaFormat is appended through its toString(), so this value's
                        // inner format follows the platform's text for it rather than this list's
                        // quoting.
                        sb.append(cap.getDefaultFormat());
                        sb.append("','dvcbr':'"); //BitrateRange
                        MediaCodecInfo.VideoCapabilities videocap = cap.getVideoCapabilities();
                        // android.util.Range prints as "[lower, upper]". For example, a bitrate
                        // range of 1 to 120000000 appears as 'dvcbr':'[1, 120000000]'.
                        sb.append(videocap.getBitrateRange());
                        sb.append("','dvcfr':'");//FrameRates
                        sb.append(videocap.getSupportedFrameRates());
                        sb.append("'," + "'dvcsw':'"); //SupportedWidths
                        sb.append(videocap.getSupportedWidths());
                        sb.append("'," + "'dvcsh':'");//SupportedHeights
                        sb.append(videocap.getSupportedHeights());
                        // Each entry ends with "}," whether or not it is the last one.
                        sb.append("'},");
                    }
                }
            } else {
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if ((type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC) || type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) &&
                            (info.getName().startsWith("OMX") || info.getName().startsWith("c2"))) {
                        sb.append("{'dmt':'").append(type).append("','dn':'").append(info.getName());
                        // 'dcisll' is fixed to 'false' here because the low-latency feature query
                        // needs API 30. This branch only runs below API 29.
                        sb.append("','dcisll':'false',");// isCodecIsLowLatency
                        //性能
                        cap = info.getCapabilitiesForType(type);
                        // The commas are placed differently from the API 29 branch, but the entry
                        // text comes out with the same quote-and-comma shape.
                        sb.append("'dcmsi':'").append(cap.getMaxSupportedInstances()).append("',");// maxSupportedInstances
                        sb.append("'dcdf':'").append(cap.getDefaultFormat());
                        sb.append("','dvcbr':'");//BitrateRange
                        MediaCodecInfo.VideoCapabilities videocap = cap.getVideoCapabilities();
                        sb.append(videocap.getBitrateRange());
                        sb.append("','dvcfr':'");//FrameRates
                        sb.append(videocap.getSupportedFrameRates());
                        sb.append("'," + "'dvcsw':'"); //SupportedWidths
                        sb.append(videocap.getSupportedWidths());
                        sb.append("'," + "'dvcsh':'"); //SupportedHeights
                        sb.append(videocap.getSupportedHeights());
                        sb.append("'");
                        sb.append("},");
                    }
                }
            }
        }
        // Closing the list here means every entry appended above sits between the brackets under
        // the key "ddil".
        result.put("ddil", sb.append("]").toString());
        return result;
    }

    /**
     * Encoder counterpart of getDecoderDeviceInfo, with keys "eavcdn", "ehevcdn" and "edil" and
     * its own flag "eil". Each entry also adds the quality range, the complexity range and the
     * supported bitrate modes.
     */
    @CalledByNative
    private static HashMap<String, String> getEncoderDeviceInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("alivc_device_info", Context.MODE_PRIVATE);
        boolean issi = sp.getBoolean("eil", false);// isSetInfo encoder info locally
        if (issi) {//已设置local info
            return null;
        }
        // As in the decoder path, the flag is stored before scanning, so a failure during the scan
        // is not retried on later calls.
        sp.edit().putBoolean("eil", true).apply();
        MediaCodecInfo info;
        MediaCodecInfo.CodecCapabilities cap;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        HashMap<String, String> result = new HashMap<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        // The default encoder is chosen for a format that has only a MIME type and a 720x1080
        // size, so it reflects the platform's first match for that minimal format. It is null when
        // none matches.
        String defavcdn = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1080)); //对应取“video/avc”编码器
        String defhevcdn = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 1080)); //对应取“video/hevc”编码器
        result.put("eavcdn", defavcdn);
        result.put("ehevcdn", defhevcdn);
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            info = MediaCodecList.getCodecInfoAt(i);
            // This is the inverse of the decoder filter, so only encoders are listed here.
            if (!info.isEncoder()) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                if (!info.isHardwareAccelerated())
                    continue;
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC) || type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                        sb.append("{'emt':'").append(type).append("','en':'").append(info.getName());
                        sb.append("','ecn':'").append(info.getCanonicalName());
                        sb.append("','ecill':'");  // isCodecIsLowLatency
                        //性能
                        cap = info.getCapabilitiesForType(type);
                        sb.append(Build.VERSION.SDK_INT >= 30 ? cap.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency) : false);
                        sb.append("','ecmsi':'"); //maxSupportedInstances
                        sb.append(cap.getMaxSupportedInstances());
                        sb.append("','ecdf':'"); //defaultFormat
                        sb.append(cap.getDefaultFormat());
                        sb.append("','evcbr':'"); //BitrateRange
                        MediaCodecInfo.VideoCapabilities videocap = cap.getVideoCapabilities();
                        sb.append(videocap.getBitrateRange());
                        sb.append("','evcfr':'");//FrameRates
                        sb.append(videocap.getSupportedFrameRates());
                        sb.append("','evcsw':'");//SupportedWidths
                        sb.append(videocap.getSupportedWidths());
                        sb.append("','evcsh':'");//SupportedHeights
                        sb.append(videocap.getSupportedHeights());
                        sb.append("','eecqr':'");//EncoderCapabilities:QualityRange
                        // For an encoder's capabilities, getEncoderCapabilities() supplies the
                        // quality range, the complexity range and the bitrate-mode checks used
                        // below.
                        MediaCodecInfo.EncoderCapabilities encoderCap = cap.getEncoderCapabilities();
                        sb.append(encoderCap.getQualityRange());
                        sb.append("','eeccr':'");//EncoderCapabilities:ComplexityRange
                        sb.append(encoderCap.getComplexityRange());
                        sb.append("',");
                        // BITRATE_MODE_CBR_FD is defined only from API 31, so on API 29 and 30 the
                        // entries lack the 'eecicbrf' key. Readers of the list must therefore
                        // tolerate keys that are absent.
                        if (Build.VERSION.SDK_INT >= 31) {
                            sb.append("'eecicbrf':'");//EncoderCapabilities: isBitrateModeSupported(CBR_FD)
                            sb.append(encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR_FD));
                            sb.append("',");
                        }
                        sb.append("'eecicq':'");//EncoderCapabilities: isBitrateModeSupported(CQ)
                        sb.append(encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ));
                        sb.append("','eecicbr':'");//EncoderCapabilities: isBitrateModeSupported(CBR)
                        sb.append(encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR));
                        sb.append("','eecivbr':'");//EncoderCapabilities: isBitrateModeSupported(VBR)
                        sb.append(encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR));
                        // CQ, CBR and VBR are reported on every API level. Only CBR_FD and the
                        // quality range depend on the version.
                        sb.append("'},");
                    }
                }
            } else {
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if ((type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC) || type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) &&
                            (info.getName().startsWith("OMX") || info.getName().startsWith("c2"))) {
                        // The pre-29 entries omit the 'ecn' and 'ecill' keys, because the
                        // canonical name and the low-latency check are not available below API 29.
                        sb.append("{'emt':'").append(type).append("','en':'").append(info.getName()).append("',");
                        //性能
                        cap = info.getCapabilitiesForType(type);
                        sb.append("'ecmsi':'").append(cap.getMaxSupportedInstances()).append("',");// maxSupportedInstances
                        sb.append("'ecdf':'").append(cap.getDefaultFormat());
                        sb.append("','evcbr':'");//BitrateRange
                        MediaCodecInfo.VideoCapabilities videocap = cap.getVideoCapabilities();
                        sb.append(videocap.getBitrateRange());
                        sb.append("','evcfr':'");//FrameRates
                        sb.append(videocap.getSupportedFrameRates());
                        sb.append("','evcsw':'");//SupportedWidths
                        sb.append(videocap.getSupportedWidths());
                        sb.append("','evcsh':'");//SupportedHeights
                        sb.append(videocap.getSupportedHeights());
                        sb.append("',");
                        MediaCodecInfo.EncoderCapabilities encoderCap = cap.getEncoderCapabilities();
                        // getQualityRange() needs API 28, so 'eecqr' is written on API 28 but left
                        // out on API 21 to 27. The key set therefore differs between API 27, API
                        // 28, API 29–30 and API 31 and up.
                        if (Build.VERSION.SDK_INT >= 28) {
                            sb.append("'eecqr':'");//EncoderCapabilities:QualityRange
                            sb.append(encoderCap.getQualityRange());
                            sb.append("',");
                        }
                        sb.append("'eeccr':'");//EncoderCapabilities:ComplexityRange
                        sb.append(encoderCap.getComplexityRange());
                        sb.append("','eecicq':'");//EncoderCapabilities: isBitrateModeSupported(CQ)
                        sb.append(encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ));
                        sb.append("','eecicbr':'");//EncoderCapabilities: isBitrateModeSupported(CBR)
                        sb.append(encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR));
                        sb.append("','eecivbr':'");//EncoderCapabilities: isBitrateModeSupported(VBR)
                        sb.append(encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR));
                        sb.append("'");
                        sb.append("},");
                    }
                }
            }
        }

        // The encoder list is closed the same way as the decoder list, trailing comma included,
        // and is stored under the key "edil".
        result.put("edil", sb.append("]").toString());
        return result;
    }
}

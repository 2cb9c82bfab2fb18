/*
 * Registers fake AVC decoders in Robolectric's codec list and checks which one
 * MiracastDecoderMode.selectHardwareMode picks for the default display. It also checks what the
 * selection announces: the mandatory 640x480p60 bit, the level bit, the profile mask and the order
 * of the custom mode's edges. Each test adds its own decoders before selecting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** What a Wi-Fi Display source is told the sink decodes comes from this selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class MiracastDecoderModeTest {
    /**
     * Builds a decoder-only AVC codec with a 1920x1080 format and exactly one profile/level pair.
     * The hardware and software-only flags are always opposites, so each codec is one or the
     * other.
     */
    private static MediaCodecInfo avc(String name, boolean hardware, int profile, int level) {
        CodecProfileLevel pl = new CodecProfileLevel();
        pl.profile = profile;
        pl.level = level;
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setIsHardwareAccelerated(hardware).setIsSoftwareOnly(!hardware)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setProfileLevels(new CodecProfileLevel[] {pl})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build();
    }

    /**
     * Display 0 is the default display from the application's DisplayManager.
     */
    private static Display display() {
        Context context = RuntimeEnvironment.getApplication();
        return ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(0);
    }

    @Test
    public void prefersTheHardwareDecoderAndAnnouncesItsLevelAndProfiles() {
        // The software decoder is added before the vendor one, so picking the vendor decoder shows
        // that being hardware outweighs list order.
        ShadowMediaCodecList.addCodec(avc("c2.android.avc.decoder", false, CodecProfileLevel.AVCProfileBaseline,
                CodecProfileLevel.AVCLevel31));
        ShadowMediaCodecList.addCodec(avc("c2.vendor.avc.decoder", true, CodecProfileLevel.AVCProfileHigh,
                CodecProfileLevel.AVCLevel42));
        MiracastDecoderMode mode = MiracastDecoderMode.selectHardwareMode(display(), 1080, 1920, false);
        assertEquals("c2.vendor.avc.decoder", mode.codecName);
        assertTrue(MiracastDecoderMode.isHardwareDecoder(mode.codecInfo));
        // 640x480p60 is mandatory; level 4.2 is bit 4; CBP and CHP.
        assertEquals(1, mode.wfdMasks[0] & 1);
        assertEquals(0x10, mode.level);
        // The mask 3 holds both profile bits, although the vendor codec lists only the High
        // profile.
        assertEquals(3, mode.profiles);
        // Without keepOrientation the custom mode is long edge first.
        assertTrue(mode.customMode[0] >= mode.customMode[1]);
    }

    @Test
    public void softwareOnlyStillGivesTheMandatoryMode() {
        ShadowMediaCodecList.addCodec(avc("c2.android.avc.decoder", false, CodecProfileLevel.AVCProfileBaseline,
                CodecProfileLevel.AVCLevel31));
        // With only a software decoder registered, selection still returns it rather than failing.
        MiracastDecoderMode mode = MiracastDecoderMode.selectHardwareMode(display(), 1280, 720, true);
        assertEquals("c2.android.avc.decoder", mode.codecName);
        assertFalse(MiracastDecoderMode.isHardwareDecoder(mode.codecInfo));
        assertEquals(1, mode.wfdMasks[0] & 1);
        // Level and profiles each fall to 1 for this Baseline, level 3.1 decoder, against 0x10 and
        // 3 for the High 4.2 one.
        assertEquals(1, mode.level);
        assertEquals(1, mode.profiles);
    }
}

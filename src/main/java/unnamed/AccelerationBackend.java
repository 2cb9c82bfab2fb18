package unnamed;

/**
 * The hardware a depth model can run on; detectAccelerators orders them per device.
 */
public enum AccelerationBackend {
    QUALCOMM("Qualcomm HTP"),
    QNN_DIRECT("Qualcomm QNN"),
    HIAI("Huawei HiAI"),
    MTK("MediaTek NeuroPilot"),
    NCNN_VULKAN("GPU Vulkan");

    public final String label;

    AccelerationBackend(String label) {
        this.label = label;
    }
}

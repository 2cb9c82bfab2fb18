/*
 * Submits one depth frame, passed in as a Long, to a ZipDepthProcessor along with the stored
 * session handle and the native handle of an input slot. Returns the String that the native call
 * gives back.
 */
package unnamed;

import com.nortevo.arctrl.ZipDepthProcessor;

public final class DepthProcessorCall implements Transform {
    public final ZipDepthProcessor processor;
    public final long sessionHandle;
    public final InputSlotHolder inputSlotHolder;

    public DepthProcessorCall(ZipDepthProcessor processor, long sessionHandle, InputSlotHolder inputSlotHolder) {
        this.processor = processor;
        this.sessionHandle = sessionHandle;
        this.inputSlotHolder = inputSlotHolder;
    }

    @Override
    public final Object apply(Object obj) {
        String submitInputSlotDepthFrame;
        long longValue = ((Long) obj).longValue();
        ZipDepthProcessor zipDepthProcessor = this.processor;
        // Holds the processor's lock so the handle checks and the submit run as one step with
        // respect to other code synchronized on it.
        synchronized (zipDepthProcessor) {
            this.inputSlotHolder.getClass();
            long processorHandle = zipDepthProcessor.handle;
            // A handle of 0 marks a released object, and submitting through it is refused with
            // IllegalStateException.
            if (processorHandle == 0) {
                throw new IllegalStateException("ZipDepthProcessor is released");
            }
            long slotHandle = this.inputSlotHolder.handle;
            if (slotHandle == 0) {
                throw new IllegalStateException("Native depth input slot is released");
            }
            submitInputSlotDepthFrame = ZipDepthProcessor.submitInputSlotDepthFrame(processorHandle, longValue, this.sessionHandle, slotHandle);
        }
        return submitInputSlotDepthFrame;
    }
}

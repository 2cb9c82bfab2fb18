/*
 * Enumerates the two rendering backends, OpenGL ES and Vulkan.
 */
package unnamed;

public enum RenderBackend {
    OPEN_GLES,
    VULKAN;

    RenderBackend() {
    }
}

package net.brilevo.createhorsepower.content.attachment;

/** How a worker is bound to its crank. */
public enum AttachmentMode {
    /** A real lead from the worker to a fence knot on the crank. */
    VANILLA_LEASH,
    /** No lead: the worker only has to stay within the profile's tether range of its orbit. */
    VIRTUAL_TETHER
}

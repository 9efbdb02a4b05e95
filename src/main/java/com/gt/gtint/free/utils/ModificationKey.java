package com.gt.gtint.free.utils;

/**
 * An opaque token an operation owns; model setters accept a change only when their owner recognises the key (validateKey).
 */
public final class ModificationKey
{
}

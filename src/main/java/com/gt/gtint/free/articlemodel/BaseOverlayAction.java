package com.gt.gtint.free.articlemodel;

/** The common base of the actions an overlay binding runs. */
public abstract class BaseOverlayAction
{
}

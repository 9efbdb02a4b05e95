/*
 * Extends VideoView so that each seek, start and pause also updates an optional
 * VideoOverlayViewModel, passing this view as the source of the change. Without a view model it
 * acts as a plain VideoView.
 */
package com.gt.gtint.free.content.overlays;

import android.content.Context;
import android.widget.VideoView;

import com.gt.gtint.free.collectionview.model.AbstractContentViewModel;
import com.gt.gtint.free.collectionview.model.VideoOverlayViewModel;

/**
 * A VideoView that reports seeks, starts and pauses to the overlay's view model, so the inline and
 * the fullscreen player of one video stay in step.
 */
public class CustomVideoView extends VideoView {
    private VideoOverlayViewModel _viewModel;

    public CustomVideoView(Context context) {
        super(context);
    }

    public void setViewModel(VideoOverlayViewModel viewModel) {
        _viewModel = viewModel;
    }

    @Override
    public void seekTo(int msec) {
        // The superclass call runs first, so the view model is updated only after the player has
        // been asked to act.
        super.seekTo(msec);
        if (_viewModel != null) {
            _viewModel.setSeekTime(msec, this, AbstractContentViewModel.DispatchChange.YES);
        }
    }

    @Override
    public void start() {
        super.start();
        if (_viewModel != null) {
            _viewModel.setPlaying(true, this, AbstractContentViewModel.DispatchChange.YES);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (_viewModel != null) {
            // The stop position is stored without dispatch and only the play flag change is
            // dispatched, so listeners already find the new seek time when they hear of the pause.
            _viewModel.setSeekTime(getCurrentPosition(), this, AbstractContentViewModel.DispatchChange.NO);
            _viewModel.setPlaying(false, this, AbstractContentViewModel.DispatchChange.YES);
        }
    }
}

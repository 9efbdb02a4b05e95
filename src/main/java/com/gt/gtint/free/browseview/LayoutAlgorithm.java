package com.gt.gtint.free.browseview;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.CardMatrix;
import com.gt.gtint.free.model.CardTemplate;

import java.util.List;

/**
 * LayoutAlgorithm is responsible for taking incoming Card data and inserting it into the matrix.
 */
public class LayoutAlgorithm {

    /**
     * Applies the layout algorithm to the given collection.
     * @param cardMatrix The matrix the cards are placed into
     * @param cardList The cards to place into the matrix
     * @param islandCards The list of island cards that need to be inserted at their preset locations
     */
    public static void apply(CardMatrix cardMatrix, List<Card> cardList, List<Card> islandCards) {

        // The search origin for this pass. It is a mutable object, and changing it below moves
        // where later cards in the same pass start looking.
        final CardMatrix.MatrixIndex startPoint = cardMatrix.getNextPagingIndex();

        // add any new island cards
        if (islandCards != null) {
            // Island cards are placed first at their fixed cells, so the flowing cards below are
            // laid out around them.
            for (Card card:islandCards) {
                if (card.getLocation() == null) {
                    throw new IllegalArgumentException("All island cards must have a preset location");
                }
                cardMatrix.add(card.getLocation().row, card.getLocation().column, card);
            }
        }

        // Add the new items into the matrix.
        if (cardList == null || cardList.size() <= 0){
            return;
        }

        // cardList.get(0) is safe here because the list was checked to be non-empty.
        DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Loading %d cards into the browse view matrix. Starting at index %d with element %s", cardList.size(), cardMatrix.getCount(), cardList.get(0).getContentElement().getId());
        for (Card item : cardList) {

            CardTemplate cardTemplate = item.getTemplate();

            // Cards without a template or with a shell template are skipped, not placed.
            if (null == cardTemplate) {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Missing card template for card %s in collection %s.", item.getContentElement().getName(), item.getCollectionElement().getCollection().getName());
                continue;
            }

            if( cardTemplate.isShell()) {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Attempting to apply layout algorithm using shell Template: " + cardTemplate.getName());
                continue;
            }

            int matrixSize = cardMatrix.getWidth();
            int cardSize;
            // A width of -1 means the card spans the full matrix width.
            if (cardTemplate.getWidth() == -1) {
                cardSize = matrixSize;
            } else  {
                cardSize = cardTemplate.getWidth();
            }
            // A card wider than the matrix could never fit. Skipping it prevents the search below
            // from running with no possible spot.
            if (matrixSize < cardSize) {
                // The cards size is bigger than the layout allows.
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "The card with id %s does not fit in the layout (cardSize: %d, matrixSize: %d)", item.getCollectionElement().getId(), cardSize, matrixSize);
                continue;
            } else {
                // Place the card in the matrix.

                int row = startPoint.row;
                int col = startPoint.column;

                // this looks for empty spot where the card can be fitted in (left to right, going down the rows)
                boolean foundSpot = false;
                // Scans left to right, then row by row downward from the start point. The loop
                // only ends when canFit succeeds, so it relies on the matrix eventually offering a
                // free spot in some lower row.
                while (!foundSpot) {
                    // Only the first row scanned starts at startPoint.column. Later rows restart
                    // at column 0.
                    while (col < cardMatrix.getWidth()) {
                        // as long as there is more room in this row of the matrix
                        if (cardMatrix.getWidth() - col < cardSize) {
                            // the card cant fit in this row
                            break;
                        }

                        // canFit decides about the card's full footprint, including its height, at
                        // this origin.
                        if (cardMatrix.canFit(row, col, item)) {
                            // a space to fit the card has been found
                            foundSpot = true;
                            cardMatrix.add(row, col, item);
                            break;
                        }
                        col++;
                    }
                    // These also run after a successful placement, so when the loop exits, row is
                    // one past the placed row and col is 0.
                    col = 0;
                    row++;
                }

                // For a 1x1 card, the next search starts at the beginning of the row the card was placed in.
                if (cardSize == 1 && cardTemplate.getHeight() == 1) {
                    // row - 1 is the row that was just filled. col is always 0 here, so the next
                    // 1x1 search restarts at the start of that row and can still fill gaps to the
                    // left. Larger cards leave the start point unchanged.
                    startPoint.row = row - 1;
                    startPoint.column = col;
                }
            }
        }

        // Notify the matrix that the layout pass is done.
        cardMatrix.notifyApplyDone();
    }
}

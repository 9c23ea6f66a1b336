package com.dalteto.ocr.translate;

/**
 * Plain holder for a response status and a pair of source and target spinner indexes. All three
 * start at zero.
 */
public class Coordinates {

    private int status;

    int sourceIndex;

    public int getSourceIndex()
    {
           return sourceIndex;
    }

    public void setSourceIndex(int sourceIndex)
    {
           this.sourceIndex = sourceIndex;
    }


    int targetIndex;

    public int getTargetIndex()
    {
          return targetIndex;
    }

    public void setTargetIndex(int targetIndex)
    {
          this.targetIndex = targetIndex;
    }
    public int getStatus(){

          return status;

    }

    public void setStatus(int status){

          this.status = status;

    }

}

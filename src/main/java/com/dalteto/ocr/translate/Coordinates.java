package com.dalteto.ocr.translate;

/**
 * Plain holder for status, priority and retry count. All three start at zero.
 */
public class Coordinates {

    private int status;

    int priority;

    public int getPriority()
    {
           return priority;
    }

    public void setPriority(int priority)
    {
           this.priority = priority;
    }


    int retryCount;

    public int getRetryCount()
    {
          return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
          this.retryCount = retryCount;
    }
    public int getStatus(){

          return status;

    }

    public void setStatus(int status){

          this.status = status;

    }

}

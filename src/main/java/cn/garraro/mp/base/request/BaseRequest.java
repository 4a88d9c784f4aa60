/*
 * Contract for every request: a validation step and the acting operator's id.
 */
package cn.garraro.mp.base.request;

public interface BaseRequest {
  
    public void validate();
    
    public Long operationBy();
}

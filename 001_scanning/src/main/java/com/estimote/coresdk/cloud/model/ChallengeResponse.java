/*
 * Holds the two hex strings that exchangeChallenges gets back, filled by Gson from JSON keys of
 * the same names.
 */
package com.estimote.coresdk.cloud.model;

/**
 * The cloud's half of the challenge exchange, both lowercase hex: its answer to the device's
 * challenge, and its own challenge for the device.
 */
public class ChallengeResponse {
  public String challengeResponse;
  public String cloudChallenge;
}

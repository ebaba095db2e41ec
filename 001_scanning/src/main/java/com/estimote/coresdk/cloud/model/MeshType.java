/*
 * Holds the only mesh kind, sent by name as the type field in createMeshNetwork.
 */
package com.estimote.coresdk.cloud.model;

/**
 * Kind of a mesh.
 */
public enum MeshType {
  STANDARD
}

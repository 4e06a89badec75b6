/*
 * Tree of coordinate frames in which each node holds a MatrixSource giving its transform. addChild
 * places a node under an existing id and hands out increasing ids. transformBetween finds both
 * nodes' paths from the root and multiplies matrices across their deepest shared ancestor.
 * Matrices are read from the sources on every call, so they may change between calls.
 */
package com.selronor.bubble.shooter.util.ui;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public final class TransformTree {

    private Node root = new Node(0, null);
    private int nextId;

    public TransformTree() {
        // The root owns id 0, so the first child gets id 1.
        nextId++;
    }

    public final int addChild(int parentId, MatrixSource source) {
        // The parent id must already exist; otherwise find returns null and the next line throws.
        Node node = root.find(parentId);
        Node child = new Node(nextId, source);
        node.children.add(child);
        child.parent = node;
        ++nextId;
        return child.nodeId;
    }

    public final Matrix4 transformBetween(int sourceId, int targetId) {

        final Matrix4 result = new Matrix4();

        final Array pastA = new Array<Node>();
        final Array pastB = new Array<Node>();

        root.collectPath(pastA, sourceId);
        root.collectPath(pastB, targetId);

        // Skip the ancestors shared by both paths
        int i;
        for (i = 0; i < pastA.size; ++i) {
            // Node does not override equals, so this compares identity.
            if (i < pastB.size && pastA.get(i).equals(pastB.get(i)))
                continue;
            break;
        }

        // Example: source path root, a, b and target path root, a, c give i = 2 and result =
        // inv(Mb) * Mc; equal ids give the identity matrix.
        for (int j = i; j < pastA.size; ++j) {
            Node nodeA = (Node) pastA.get(j);
            Matrix4 m = new Matrix4(nodeA.source.getMatrix());
            m.inv();
            result.mul(m);
        }

        for (int j = pastB.size - 1; j >= i; --j) {
            Node nodeB = (Node) pastB.get(j);
            result.mul(nodeB.source.getMatrix());
        }

        return result;
    }

    final class Node {
        int nodeId;
        MatrixSource source;
        Array<Node> children;
        Node parent;

        Node(int nodeId, MatrixSource source) {
            this.children = new Array<Node>();
            this.nodeId = nodeId;
            this.source = source;
        }

        final Node find(int nodeId) {
            if (this.nodeId == nodeId)
                return this;

            for (Node child : children) {
                Node found = child.find(nodeId);
                if (found != null)
                    return found;
            }
            return null;
        }

        /**
         * Depth-first with backtracking: each node is pushed on entry and popped when its subtree
         * lacks the id, so on success the array holds exactly the path from the root to the
         * target.
         */
        public final boolean collectPath(Array<Node> array, int nodeId) {
            array.add(this);

            if (this.nodeId == nodeId)
                return true;

            for (Node child : children) {
                if (child.collectPath(array, nodeId))
                    return true;
            }

            array.pop();
            return false;
        }
    }

    public interface MatrixSource {
        Matrix4 getMatrix();
    }
}
